/*
 * Shows categories as stacked sections, each a bold right-aligned header over a horizontal list of
 * that category's child categories followed by its products. The fetched list is kept in the
 * static categories field, so later instances reuse it without a request. onCreateView inflates
 * the layout, finds the container, then calls loadCategories. The cached path and the fetched path
 * both go through one callback, which hides the loader and hands the list to renderCategories.
 * renderCategories then builds each section with addCategorySection.
 */
package com.talsatra.app.talsatra.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.ui.adapter.CategoryAdapter;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.Category;
import com.talsatra.app.talsatra.model.CategoryItem;
import com.talsatra.app.talsatra.model.Product;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment {
    /**
     * Static, so it outlives this fragment and is shared by every instance; a non-empty list here
     * skips the network fetch.
     */
    public static List<Category> categories;

    /**
     * Receives, for each section, a header view followed by its RecyclerView, appended in category
     * order.
     */
    private LinearLayout container;

    private void loadCategories() {
        ResultCallback cb = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                 // The response can arrive after the fragment has left its activity; returning
                 // here avoids touching views or a context that no longer belong to it.
                 if (!isAdded()) {
                     return;
                 }
                UiUtils.hideLoader(rootView, R.id.component_loader_container);
                if (response.success) {
                    // The result is stored in the static cache before rendering, so a null result
                    // also empties the cache and the next load fetches again.
                    categories = (List<Category>) response.data;
                    if (categories == null) {
                        return;
                    }
                    renderCategories(categories);
                } else if (response.messages.size() > 0) {
                    String errorMessage = response.messages.get(0);
                    UiUtils.showMessage(context, errorMessage);
                }
            }

            @Override
            public void onError(String error) {
                // Errors are turned into a failed response so one handler covers both outcomes.
                onSuccess(ApiResponse.failure(error));
            }
        };
        // Cache hit: builds a successful response and calls the callback directly, so the sections
        // render inside onCreateView with no request.
        if (categories != null && categories.size() > 0) {
            ApiResponse response = new ApiResponse();
            response.success = true;
            response.data = categories;
            cb.onSuccess(response);
            return;
        }
        Category.fetchCategories(context, cb);
    }

    /**
     * Repeats the callback's added and loader checks so it also works when called on its own.
     */
    private void renderCategories(List<Category> categories) {
        if (!isAdded()) {
            return;
        }
        UiUtils.hideLoader(this.rootView, R.id.component_loader_container);

        if (categories == null) {
            return;
        }

        for (int i = 0, size = categories.size(); i < size; i++) {
            Category category = categories.get(i);

            // Categories and products
            List<CategoryItem> categoryItems = new ArrayList<>();

            // Category
            if (category.children != null) {
                // Children are added as type 2 items and come before the category's products in
                // the same row.
                for (Category child : category.children) {
                    CategoryItem categoryItem = new CategoryItem();
                    categoryItem.id = child.id;
                    categoryItem.title = child.title;
                    categoryItem.type = 2;
                    categoryItem.image = child.image;
                    categoryItems.add(categoryItem);
                }
            }
            // Product
            if (category.products != null) {
                for (Product product : category.products) {
                    CategoryItem categoryItem = new CategoryItem();
                    categoryItem.id = product.id;
                    categoryItem.title = product.title;
                    // Products of type 1 keep type 1; any other product type, for example 0 or 2,
                    // becomes 3, so types 1 and 3 are products and 2 is a sub-category for the
                    // adapter.
                    categoryItem.type = product.type == 1 ? 1 : 3;
                    categoryItem.image = product.image;
                    categoryItems.add(categoryItem);
                }
            }
            // A category with neither children nor products gets no header and no row.
            if (categoryItems.size() > 0) {
                // Add category and products
                addCategorySection(category.title, categoryItems);
            }
        }
    }

    @SuppressLint("RtlHardcoded")
    private void addCategorySection(String title, List<CategoryItem> categoryItems) {
        if (categoryItems == null) {
            return;
        }

        // 10 dp converted for the screen density, e.g. 30 px at density 3.0; used for header
        // padding and its top margin.
        int margin = (int) UiUtils.dpToPx(context, 10);

        // Header text view
        PersianTextView header = new PersianTextView(context);
        header.setText(title);
        header.setTextSize(15);
        header.setTypeface(header.getTypeface(), Typeface.BOLD);
        header.setPadding(margin, margin, margin, 0);
        header.setGravity(Gravity.RIGHT);
        // Adding with width and height lets the container create LinearLayout.LayoutParams, so the
        // cast below holds and margins can be set after adding.
        container.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramsHeader = (LinearLayout.LayoutParams) header.getLayoutParams();
        paramsHeader.topMargin = margin;
        paramsHeader.bottomMargin = 0;

        // Model & adapter
        CategoryAdapter adapter = new CategoryAdapter(context, categoryItems);

        // Recycler view
        RecyclerView recyclerView = new RecyclerView(context);
        // reverseLayout true places the first item at the right edge, under the right-aligned
        // header.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
        recyclerView.setAdapter(adapter);
        // Each row has a fixed 150 dp height, converted the same way as the margin.
        int recyclerViewHeight = (int) UiUtils.dpToPx(context, 150);
        container.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, recyclerViewHeight);
    }

    //________________ Methods _________________________________________________________

    private void findViews() {
        container = rootView.findViewById(R.id.frg_category_ll_container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the context cached in onCreate; attachToRoot is false because the system
        // adds the returned view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_category, container, false);
        activity.setPageTitle(getString(R.string.page_title_categories));
        // findViews must run before loadCategories, since a cached list renders into container
        // immediately.
        findViews();
        loadCategories();
        return rootView;
    }
}
