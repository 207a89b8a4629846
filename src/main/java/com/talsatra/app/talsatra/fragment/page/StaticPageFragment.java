/*
 * Displays one static content page in a WebView. The page is either a MenuItem handed in through
 * setPage or, when none was given, is fetched with getStaticPage using the id from setPageId. Both
 * paths end in populateView, which sets the title, shows a template download button when the page
 * has a templateUrl, loads the HTML, and installs a WebViewClient. That client hides the loader
 * when loading finishes. It routes in-app links to MainActivity screens by their id parameter and
 * sends any other link out through UiUtils.openUrl.
 */
package com.talsatra.app.talsatra.fragment.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.AmountParser;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AppSettings;
import com.talsatra.app.talsatra.model.MenuItem;
import com.talsatra.app.talsatra.view.activity.MainActivity;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class StaticPageFragment extends BaseFragment {
    private MenuItem page;
    private WebView webView;
    /**
     * Used only when no page was set before onCreateView; it has to be set before the view is
     * created to affect the request.
     */
    private int pageId = 0;
    /**
     * Host that is prefixed to the page's relative templateUrl; it stays null when
     * AppSettings.load returns null.
     */
    private String domain;

    public StaticPageFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(this.context).inflate(R.layout.frg_static_page, container, false);

        // Blank until populateView puts in the page's title, which also covers the time a fetch is
        // pending.
        this.activity.setPageTitle("");

        AppSettings appSettings = AppSettings.load(getContext());
        if (appSettings != null) {
            domain = appSettings.domain;
        }

        // A page passed in through setPage is shown directly and no request is made.
        if(page == null) {
            this.fetchPage();
        }
        else {
            this.populateView();
        }

        return rootView;
    }

    private void populateView() {
        // Reached with null when a successful fetch response carries no data.
        if (page == null) {
            return;
        }

        // Hidden only in onPageFinished, so on the fetch path no loader is visible until the
        // response has arrived.
        UiUtils.showLoader(rootView, R.id.component_loader_container);

        Button downloadTemplateBtn = this.rootView.findViewById(R.id.downloadTemplateBtn);

        webView = this.rootView.findViewById(R.id.frg_static_page_web_view);

        activity.setPageTitle(this.page.title);

        String templateUrl = page.templateUrl;
        // The button is hidden when templateUrl is null or empty.
        downloadTemplateBtn.setVisibility(templateUrl != null && !templateUrl.equals("") ? View.VISIBLE : View.GONE);
        downloadTemplateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://" + domain + page.templateUrl;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }
        });

        UiUtils.loadHtml(this.page.content, webView, getActivity());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                UiUtils.hideLoader(rootView, R.id.component_loader_container);
                // The view is made visible only once the HTML has finished loading.
                if(webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            // In-app links open the matching screen; any other link opens externally
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Splitting a URL such as a/static-pages?id=X gives a/static-pages? and X. A URL
                // without id=, with it more than once, or ending in id= gives a length other than
                // 2 and skips to openUrl.
                String[] parts = url.split("id=");
                if (parts.length == 2) {
                    String linkType = parts[0];
                    String id = parts[1];
                    if (linkType.contains("static-pages")) {
                        // Static-page ids arrive as Base64 text. After decoding, every non-digit
                        // character is stripped before the rest is parsed as an int.
                        byte[] data = Base64.decode(id, Base64.DEFAULT);
                        String decoded_id = null;
                        try {
                            decoded_id = new String(data, "UTF-8");
                            decoded_id = decoded_id.replaceAll("[^0-9]", "");

                            ((MainActivity)context).showStaticPageById(AmountParser.toInt(decoded_id));

                            return  true;
                        } catch (UnsupportedEncodingException e) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            view.getContext().startActivity(i);
                        }
                    }
                    else if (linkType.contains("product-item-link")) {
                        ((MainActivity)context).showProductOrder(AmountParser.toInt(id));

                        return  true;
                    }
                    else if (linkType.contains("banner-item-link")) {
                        ((MainActivity)context).showProductBanner(AmountParser.toInt(id));

                        return  true;
                    }
                }

                // Links with no recognised type also end up here and go to whatever app handles
                // ACTION_VIEW; with no such app a toast says so.
                UiUtils.openUrl(view.getContext(), url);

                // Returning true stops the WebView from navigating itself for every link.
                return true;
            }
        });
    }

    private void fetchPage() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onPageResult(response);
            }

            @Override
            public void onError(String errorText) {
                onPageResult(ApiResponse.failure(errorText));
            }
        };

        // No loader is shown here; populateView shows it once the page has arrived.
        MenuItem.getStaticPage(this.context, callback, this.pageId);
    }

    private void onPageResult(ApiResponse response){
        // A response that arrives after the fragment is detached is dropped.
        if (!isAdded())
            return;

        if (response.success) {
            // On success, data is cast to a single MenuItem rather than a list.
            this.page = (MenuItem) response.data;

            this.populateView();
        } else {
            List<String> errors = response.errors;
            // Each error is shown separately; a null or empty list shows nothing.
            if(errors != null && errors.size() > 0) {
                for (String error : response.errors) {
                    UiUtils.showMessage(context, error);
                }
            }
        }
    }

    /**
     * Takes precedence over setPageId when it is called before onCreateView.
     */
    public void setPage(MenuItem page) {
        this.page = page;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }
}
