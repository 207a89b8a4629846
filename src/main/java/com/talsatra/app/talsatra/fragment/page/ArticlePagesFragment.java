/*
 * Shows a list of article entries. Once the view exists, it puts up a loader, requests articles
 * through MenuItem.getArticles, and feeds the result into a PageAdapter bound to a vertical
 * RecyclerView. Both callback outcomes end in onArticlesResult; an error text is wrapped by
 * ApiResponse.failure so it goes down the same failure branch as a failed response. The adapter
 * starts empty and is filled only when a successful response carries a non-null list.
 */
package com.talsatra.app.talsatra.fragment.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.ui.adapter.PageAdapter;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class ArticlePagesFragment extends BaseFragment {
    /**
     * Created in setupRecyclerView over an empty list; onArticlesResult replaces its items when
     * data arrives.
     */
    private PageAdapter adapter;

    public ArticlePagesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_frg_article_pages, container, false);

        // activity comes from BaseFragment; the title is set again every time the view is
        // inflated.
        activity.setPageTitle(getString(R.string.articles));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The request starts first, and onArticlesResult writes into the adapter that
        // setupRecyclerView assigns on the next line.
        this.fetchArticles();
        this.setupRecyclerView();
    }

    private void fetchArticles() {
        // onError turns the plain error text into a failed ApiResponse, so both outcomes are
        // handled by one method.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onArticlesResult(response);
            }

            @Override
            public void onError(String errorText) {
                onArticlesResult(ApiResponse.failure(errorText));
            }
        };

        // Shown before the request and hidden in onArticlesResult on either outcome.
        UiUtils.showLoader(this.rootView, R.id.component_loader_container);
        MenuItem.getArticles(this.context, callback);
    }

    private void onArticlesResult(ApiResponse response) {

        // Skips all view work when isAdded() is false, so a late response touches neither the loader
        // nor the adapter.
        if (!isAdded()) {
            return;
        }

        // Hidden before the success check so that a failure also clears the loader.
        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (response.success) {
            // response.data is untyped; this cast relies on getArticles delivering a list of
            // MenuItem.
            List<MenuItem> items = (List<MenuItem>)response.data;

            // A success with no list keeps whatever the adapter already shows and shows no
            // message.
            if(items == null) {
                return;
            }

            this.adapter.setItems(items);
        }
        else {
            List<String> errors = response.errors;
            // A null or empty error list shows nothing; otherwise each error appears as its own
            // message.
            if(errors != null && errors.size() > 0) {
                for (String error : response.errors) {
                    UiUtils.showMessage(context, error);
                }
            }
        }
    }

    /**
     * initialize article recycler view
     */
    private void setupRecyclerView() {
        RecyclerView recyclerView = this.rootView.findViewById(R.id.recyclerView);
        // The list starts empty so the RecyclerView has an adapter before the response arrives.
        // The listener overrides no methods.
        this.adapter = new PageAdapter(
            new ArrayList<MenuItem>(),
            this.getContext(),
            new PageAdapter.PageAdapterListener() {

            });
        recyclerView.setAdapter(this.adapter);
        // LinearLayoutManager with only a context lays items out as a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
    }
}
