/*
 * Checks static pages, articles, news and templates as MainActivity shows them. home starts the
 * app and waits for the home screen. pageShowing waits until the static-page fragment is on top
 * with the given toolbar title and returns its WebView. The tests then inspect the HTML passed to
 * the WebView, or call its WebViewClient directly to follow links. Failure tests cut the three
 * list endpoints and expect each list screen to stop with the no-answer toast.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.fragment.HomeFragment;
import com.talsatra.app.talsatra.fragment.ProductOrderFragment;
import com.talsatra.app.talsatra.fragment.page.ArticlePagesFragment;
import com.talsatra.app.talsatra.fragment.page.NewsPagesFragment;
import com.talsatra.app.talsatra.fragment.page.StaticPageFragment;
import com.talsatra.app.talsatra.fragment.page.TemplatePagesFragment;

import org.junit.Test;

/** Static pages, articles, news and templates. */
public class PagesTest extends ShopTestBase {

    /** Starts the app and waits for its home screen, which it shows once the settings are fetched. */
    private void home() {
        start(false);
        waitFor(() -> top() instanceof HomeFragment);
    }

    private String pageTitle() {
        return text(activity.getWindow().getDecorView(), R.id.activity_main_toolbar_txt_page_title);
    }

    private WebView pageShowing(String title) {
        // The same fragment class shows every static page, so the toolbar title is what tells
        // which page has loaded.
        waitFor(() -> top() instanceof StaticPageFragment && top().getView() != null && title.equals(pageTitle()));
        return view(R.id.frg_static_page_web_view);
    }

    private View firstRow(Class<? extends androidx.fragment.app.Fragment> screen) {
        RecyclerView list = screen(screen).getView().findViewById(R.id.recyclerView);
        // Each of these lists holds exactly one item in the server's test data.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        return row(list, 0);
    }

    @Test
    public void staticPageShowsItsContentAndItsLinksOpenTheirScreens() {
        home();
        activity.showStaticPageById(5);
        WebView web = pageShowing("راهنمای سفارش");
        // The page HTML passed to loadDataWithBaseURL must contain the product link, and this page
        // shows no template download button.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("product-item-link?id=1"));
        assertEquals(View.GONE, view(R.id.downloadTemplateBtn).getVisibility());

        // Robolectric does not follow links, so the client's shouldOverrideUrlLoading is called by
        // hand. A static-page link opens another page, a product link opens
        // fragment.ProductOrderFragment, and a banner link opens
        // productorder.ProductOrderFragment, a different class with the same simple name.
        WebViewClient links = shadowOf(web).getWebViewClient();
        links.shouldOverrideUrlLoading(web, "https://shop.talsatra.example/static-pages/view?id=MQ==");
        pageShowing("درباره ما");
        links.shouldOverrideUrlLoading(web, "https://shop.talsatra.example/product-item-link?id=1");
        screen(ProductOrderFragment.class);
        links.shouldOverrideUrlLoading(web, "https://shop.talsatra.example/banner-item-link?id=2");
        screen(com.talsatra.app.talsatra.productorder.ProductOrderFragment.class);
    }

    @Test
    public void articlesAndNewsListTheirPagesAndOpenThem() {
        home();
        activity.showArticle();
        firstRow(ArticlePagesFragment.class).performClick();
        assertTrue(shadowOf(pageShowing("راهنمای آماده‌سازی فایل")).getLastLoadDataWithBaseURL().data.contains("۳۰۰ نقطه"));

        activity.showNews();
        firstRow(NewsPagesFragment.class).performClick();
        pageShowing("ساعات کاری نوروز");
    }

    @Test
    public void templatesOpenTheirFileFromTheListAndFromTheirPage() {
        home();
        String file = "http://shop.talsatra.example/uploads/templates/business-card.pdf";
        activity.showTemplate();
        firstRow(TemplatePagesFragment.class).performClick();
        // Tapping a template row starts an activity whose data is the template file's URL; the
        // download button on the template's page does the same.
        assertEquals(file, shadowOf(activity).getNextStartedActivity().getDataString());

        activity.showStaticPageById(4);
        pageShowing("قالب کارت ویزیت");
        View download = view(R.id.downloadTemplateBtn);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        assertEquals(file, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageListsThatGetNoAnswerStopTheirLoadersAndSaySo() {
        home();
        // All three list endpoints are cut at once, after home has loaded.
        server.unreachable("page/articles", "page/news", "page/templates");
        activity.showArticle();
        screen(ArticlePagesFragment.class);
        stopsAndSaysSo();
        activity.showNews();
        screen(NewsPagesFragment.class);
        stopsAndSaysSo();
        activity.showTemplate();
        screen(TemplatePagesFragment.class);
        stopsAndSaysSo();
    }
}
