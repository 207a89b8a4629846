/*
 * Drives the price-list screens of MainActivity against the test server. The settings decide the
 * mode: with priceListEnabled true the screen is a category grid, and otherwise it shows one
 * downloadable file. The tests walk from the grid to sub-categories to price rows, follow each
 * kind of row link, and check what file mode does with a PDF, an image and a failed download. Each
 * test edits server.state's settings before the app starts, because start fetches them once at
 * launch. seededSettings puts the two keys back afterwards, and the helpers build on
 * ShopTestBase's polling screen, row and waitFor.
 */
package com.talsatra.app.talsatra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.fragment.HomeFragment;
import com.talsatra.app.talsatra.fragment.ProductOrderFragment;
import com.talsatra.app.talsatra.fragment.page.StaticPageFragment;
import com.talsatra.app.talsatra.fragment.shop.DynamicCategoryFragment;
import com.talsatra.app.talsatra.fragment.shop.PriceDetailFragment;
import com.talsatra.app.talsatra.fragment.shop.PriceListFragment;
import com.talsatra.app.talsatra.model.CategoryModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Price lists: the category grid, sub-categories, prices and the price-list file. */
public class PriceListTest extends ShopTestBase {

    /** Starts the app and waits for its home screen, which it shows once the settings are fetched. */
    private void home() {
        // start only waits until some fragment is on top, so this further wait holds callers back
        // until HomeFragment in particular is the top screen.
        start(false);
        waitFor(() -> top() instanceof HomeFragment);
    }

    /**
     * Runs after every test, including those that turned the grid on or renamed the file, and
     * writes back the two keys those tests change so a later test reading the same state starts
     * from these values.
     */
    @After
    public void seededSettings() throws Exception {
        // Like every edit of server.state here, this one happens inside synchronized (server), so
        // it is made under the same lock as any other code synchronizing on the server.
        synchronized (server) {
            server.state.getJSONObject("settings").put("priceListEnabled", false).put("priceListFile", "uploads/price/price-list.pdf");
        }
    }

    /** Starts the app with a company setting changed (until the test ends), then opens the price list from the drawer. */
    private void openPriceList(String key, Object value) throws Exception {
        tapPriceList(key, value);
        // Both modes, grid and file, land on PriceDetailFragment, as the tests with
        // priceListEnabled true and false show, so this wait serves either.
        screen(PriceDetailFragment.class);
    }

    /** Sets the setting, starts at home and taps the price list in the drawer. */
    private void tapPriceList(String key, Object value) throws Exception {
        // The setting must be written before home(), because start fetches the settings once,
        // before the activity is built.
        synchronized (server) {
            server.state.getJSONObject("settings").put(key, value);
        }
        home();
        // performClick calls the item's listener directly, so the drawer does not have to be
        // opened first.
        activity.findViewById(R.id.drawer_rl_container_drawer_item_price_list).performClick();
    }

    /**
     * Waits for a screen of the given class, then polls until its recyclerView's adapter reports
     * exactly count items; a list that settles at a different size keeps the wait going.
     */
    private RecyclerView list(Class<? extends androidx.fragment.app.Fragment> screen, int count) {
        RecyclerView list = screen(screen).getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /**
     * Opens a category's price rows without going through the grid: only id and title are set on a
     * fresh CategoryModel, and the list must then hold exactly one row, as categories 2, 3 and 4
     * do here.
     */
    private RecyclerView prices(int categoryId) {
        CategoryModel category = new CategoryModel();
        category.id = categoryId;
        category.title = "دسته";
        activity.showDynamicList(category);
        return list(PriceListFragment.class, 1);
    }

    /**
     * Taps the first of three grid tiles, then the first of its two sub-categories, and checks the
     * title and formatted price of its single row; after going back, the second sub-category's one
     * row shows its link button.
     */
    @Test
    public void gridOpensSubCategoriesAndTheirPricesAgainAfterBack() throws Exception {
        openPriceList("priceListEnabled", true);
        RecyclerView grid = list(PriceDetailFragment.class, 3);
        assertEquals("کارت ویزیت", text(row(grid, 0), R.id.price_category_item_title));
        row(grid, 0).performClick();

        RecyclerView subs = list(DynamicCategoryFragment.class, 2);
        row(subs, 0).performClick();
        RecyclerView prices = list(PriceListFragment.class, 1);
        assertEquals("کارت ویزیت سلفون مات", text(row(prices, 0), R.id.price_entry_item_title));
        assertEquals("450,000 تومان", text(row(prices, 0), R.id.price_entry_item_price));

        // Back pops the PriceListFragment, so the same DynamicCategoryFragment with its two rows
        // is found on top again.
        activity.onBackPressed();
        row(list(DynamicCategoryFragment.class, 2), 1).performClick();
        waitFor(() -> top() instanceof PriceListFragment && top().getView() != null);
        assertEquals(View.VISIBLE, row(list(PriceListFragment.class, 1), 0).findViewById(R.id.price_entry_item_link).getVisibility());
    }

    @Test
    public void aCategoryWithoutPricesSaysSo() throws Exception {
        // The third grid tile has no prices, so the app answers with a toast instead of a list,
        // and the test waits for that text.
        openPriceList("priceListEnabled", true);
        row(list(PriceDetailFragment.class, 3), 2).performClick();
        waitFor(() -> "لیست قیمت خالی میباشد".equals(toast()));
    }

    /**
     * Each row leads somewhere different by category: category 2's row opens the fragment-package
     * ProductOrderFragment and its link opens a static page, category 4's row opens the
     * productorder-package ProductOrderFragment, and category 3's link starts an outside activity.
     */
    @Test
    public void entriesOpenTheirProductBannerPageOrAddress() throws Exception {
        home();
        // prices opens a new list each time, so every step starts from a fresh PriceListFragment
        // on top.
        row(prices(2), 0).performClick();
        screen(ProductOrderFragment.class);

        row(prices(2), 0).findViewById(R.id.price_entry_item_link).performClick();
        screen(StaticPageFragment.class);
        // The static page is recognised by the title it puts in the activity's toolbar, which
        // lives in the decor view rather than in the fragment.
        waitFor(() -> "راهنمای آماده‌سازی فایل".equals(text(activity.getWindow().getDecorView(), R.id.activity_main_toolbar_txt_page_title)));

        row(prices(4), 0).performClick();
        screen(com.talsatra.app.talsatra.productorder.ProductOrderFragment.class);

        row(prices(3), 0).findViewById(R.id.price_entry_item_link).performClick();
        // The started intent's data ends in the same uploads/price/price-list.pdf that the seeded
        // priceListFile setting holds.
        assertEquals("http://shop.talsatra.example/uploads/price/price-list.pdf",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void fileModeDownloadsThePdfForAViewerShowsAnImageOrStopsOnFailure() throws Exception {
        openPriceList("priceListEnabled", false);
        View title = view(R.id.frg_price_list_txt);
        // The title only shows once the screen has set up file mode, so the click waits for it.
        waitFor(() -> title.getVisibility() == View.VISIBLE);
        title.performClick();
        // With no activity able to view PDFs, the click ends in the toast read from
        // R.string.noSoftwareInstalledForPdfSupport, and the assertion runs at once without
        // waiting.
        assertEquals(context.getString(R.string.noSoftwareInstalledForPdfSupport), toast());

        // Registers an activity for ACTION_VIEW on application/pdf with Robolectric's package
        // manager, so the second click finds a viewer.
        ComponentName viewer = new ComponentName("pdf.viewer", "pdf.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        title.performClick();
        // The viewer gets the downloaded copy as a content URI from the app's provider, with the
        // PDF type set explicitly on the intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", opened.getType());
        assertEquals("content://com.talsatra.app.talsatra.provider/external_files/Pictures/price-list.pdf", opened.getDataString());

        // Restarting with a png file switches the same screen to its image view and hides the
        // title.
        openPriceList("priceListFile", "uploads/price/price-list.png");
        waitFor(() -> view(R.id.frg_price_list_img).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.frg_price_list_txt).getVisibility());
        // The picture comes from the file host, which runs point at the stand-in server.
        waitForPicture(view(R.id.frg_price_list_img));

        // The loader shows while the file downloads and goes when the download fails. The main looper
        // runs one task at a time until it shows, so a quick failure can't hide it before it is seen.
        tapPriceList("priceListFile", "uploads/price/missing.pdf");
        // Polls by hand instead of with waitFor, running exactly one main-looper task per pass so
        // the loader's visibility is checked between tasks; the loop gives up after 30000 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!(top() instanceof PriceDetailFragment && top().getView() != null
                && view(R.id.component_loader_container).getVisibility() == View.VISIBLE)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).runOneTask();
            // The short sleep gives background download work time to progress between tasks.
            Thread.sleep(1);
        }
        View loader = view(R.id.component_loader_container);
        // The loader view is captured once and then watched until the failed download hides it.
        waitFor(() -> loader.getVisibility() == View.GONE);
        assertEquals("دریافت فایل انجام نشد", toast());
    }

    @Test
    public void screensThatGetNoAnswerStopTheirLoadersAndSaySo() throws Exception {
        synchronized (server) {
            server.state.getJSONObject("settings").put("priceListEnabled", true);
        }
        home();
        // The paths are made unreachable only after home, so the settings fetch in start still
        // succeeds and only the two price-list requests go unanswered.
        server.unreachable("pricelist/categories", "pricelist/prices");
        activity.findViewById(R.id.drawer_rl_container_drawer_item_price_list).performClick();
        screen(PriceDetailFragment.class);
        // stopsAndSaysSo also resets the toasts, so each of the three screens must raise its own
        // no-answer toast.
        stopsAndSaysSo();
        activity.showDynamicCategoryList(1, "کارت ویزیت");
        screen(DynamicCategoryFragment.class);
        stopsAndSaysSo();
        CategoryModel category = new CategoryModel();
        category.id = 2;
        category.title = "دسته";
        activity.showDynamicList(category);
        screen(PriceListFragment.class);
        stopsAndSaysSo();

        // In file mode the screen asks for the settings that name the file.
        server.unreachable();
        synchronized (server) {
            server.state.getJSONObject("settings").put("priceListEnabled", false);
        }
        // Calling unreachable with no paths makes every path answer again, so this start can fetch
        // the settings with the grid turned off.
        home();
        // Now only settings/get fails, and file mode requests it when the screen opens.
        server.unreachable("settings/get");
        // Clears the earlier toasts so the wait below matches only a toast raised by this click.
        ShadowToast.reset();
        activity.findViewById(R.id.drawer_rl_container_drawer_item_price_list).performClick();
        screen(PriceDetailFragment.class);
        waitFor(() -> NO_ANSWER.equals(toast()));
    }
}
