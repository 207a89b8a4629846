/*
 * Lists downloadable templates in a two-column staggered grid. After the view is created, it reads
 * the domain from AppSettings, shows a loader, and requests templates through
 * MenuItem.getTemplates. Both callback outcomes reach onTemplatesResult, which hides the loader
 * and either gives the items to the TemplateAdapter or shows each error. Tapping a template hands
 * its relative url to the adapter listener, which joins it to the domain and opens the result
 * through an ACTION_VIEW intent.
 */
package com.talsatra.app.talsatra.fragment.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.ui.adapter.TemplateAdapter;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AppSettings;
import com.talsatra.app.talsatra.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class TemplatePagesFragment extends BaseFragment {

    /**
     * Created empty in setupRecyclerView; onTemplatesResult later fills it with setItems.
     */
    private TemplateAdapter adapter;
    /**
     * Read in onViewCreated; it stays null if AppSettings.load returns null, and it is used only
     * when a template is clicked.
     */
    private String domain;

    public TemplatePagesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_frg_template_pages, container, false);

        activity.setPageTitle(getString(R.string.templates));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loaded before the request and the listener are set up, so the domain is in place before
        // any click can happen.
        AppSettings appSettings = AppSettings.load(getContext());
        if (appSettings != null) {
            domain = appSettings.domain;
        }

        // onTemplatesResult uses the adapter that setupRecyclerView creates right after this call.
        this.fetchTemplates();
        this.setupRecyclerView();
    }

    private void fetchTemplates() {
        // The error text is wrapped by ApiResponse.failure so that one method handles both
        // outcomes.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onTemplatesResult(response);
            }

            @Override
            public void onError(String errorText) {
                onTemplatesResult(ApiResponse.failure(errorText));
            }
        };

        UiUtils.showLoader(this.rootView, R.id.component_loader_container);
        MenuItem.getTemplates(this.context, callback);
    }

    private void onTemplatesResult(ApiResponse response) {

        // Skips all view work when isAdded() is false, so a late response touches neither the loader
        // nor the adapter.
        if (!isAdded()) {
            return;
        }

        // Hidden before checking success, so both outcomes remove the loader.
        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (response.success) {
            // The untyped data is cast on the assumption that getTemplates returns a list of
            // MenuItem.
            List<MenuItem> items = (List<MenuItem>)response.data;

            // A success without a list keeps the current items and shows no message.
            if(items == null) {
                return;
            }

            this.adapter.setItems(items);
        }
        else {
            List<String> errors = response.errors;
            // No message appears for a null or empty error list; otherwise each error is shown in
            // turn.
            if(errors != null && errors.size() > 0) {
                for (String error : response.errors) {
                    UiUtils.showMessage(context, error);
                }
            }
        }
    }

    /**
     * initialize template recycler view
     */
    private void setupRecyclerView() {
        RecyclerView recyclerView = this.rootView.findViewById(R.id.recyclerView);
        // Starts with an empty list so the grid has an adapter before the data arrives.
        this.adapter = new TemplateAdapter(
                new ArrayList<MenuItem>(),
                this.getContext(),
                new TemplateAdapter.TemplateAdapterListener() {
                    @Override
                    public void onTemplateClick(String url) {
                        String fileUrl = "http://" + domain + url;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(fileUrl));
                        // Uses the fragment's context to start whichever app handles viewing that
                        // address.
                        context.startActivity(i);
                    }
                });
        recyclerView.setAdapter(this.adapter);
        // Two vertical columns, into which items of different heights are packed in a staggered
        // way.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
    }
}
