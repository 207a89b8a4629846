/*
 * Shows the subcategories and products of one category as a grid of square tiles. The setters must
 * be called before the view is created: onCreateView reads the title and starts the fetch with the
 * id, which is 0 if never set. The response data is a two-element list, with subcategories at
 * index 0 and products at index 1, and both are flattened into CategoryItems in that order. The
 * column count and tile size are worked out from the screen width, and swipe-to-refresh repeats
 * the fetch.
 */
package com.talsatra.app.talsatra.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class ProductCategoryFragment extends BaseFragment implements View.OnClickListener {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler;
    private PersianTextView noItemText;
    private int categoryId;
    private String title;

    private void loadCategories() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                showCategories(response);
            }

            @Override
            public void onError(String errorMessage) {
                showCategories(ApiResponse.failure(errorMessage));
                UiUtils.showToast(context, errorMessage);
            }
        };

        Category.fetchCategoryContent(this.categoryId, context, callback);

    }

    /**
     * Hides both loaders first, then builds the grid inside a try block. Any exception thrown
     * while reading or adapting the data is shown to the user as a message.
     */
    private void showCategories(ApiResponse response) {
        if (!isAdded())
            return;

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        swipeRefresh.setRefreshing(false);

        try {
            if (!response.success)
                return;

            // A raw, unchecked cast; index 0 is read as categories and index 1 as products.
            List<List> list = (List<List>) response.data;
            List<Category> categories = list.get(0);
            List<Product> products = list.get(1);

            // The empty-state text appears only when both lists are empty; the grid is still
            // rebuilt with an empty adapter.
            if (categories.size() == 0 && products.size() == 0) {
                noItemText.setVisibility(View.VISIBLE);
            } else {
                noItemText.setVisibility(View.GONE);
            }

            List<CategoryItem> categoryItems = new ArrayList<>();

            if (categories.size() > 0) {
                for (Category item : categories) {
                    CategoryItem newItem = new CategoryItem();
                    newItem.id = item.id;
                    newItem.title = item.title;
                    newItem.image = item.image;
                    // sub-categories are type 2, products type 1 or 3
                    newItem.type = 2;
                    categoryItems.add(newItem);
                }
            }

            if (products.size() > 0) {
                for (Product item : products) {
                    CategoryItem newItem = new CategoryItem();
                    newItem.id = item.id;
                    newItem.title = item.title;
                    newItem.image = item.image;
                    // Uses the same type mapping as the home screen: a product of type 1 stays 1,
                    // and every other type becomes 3.
                    newItem.type = item.type == 1 ? 1 : 3;
                    categoryItems.add(newItem);
                }
            }

            CategoryAdapter adapter = new CategoryAdapter(context, categoryItems);
            float menuItemWidth = getResources().getDimension(R.dimen.menu_item_width);
            float menuItemMargin = getResources().getDimension(R.dimen.menu_item_margin);
            // The width in dp is converted back to pixels to compare it with the pixel dimens. For
            // example, on a 1080px screen with an item width of 300px and a margin of 20px, the
            // row holds 3 columns, and each column is (1080 - 5 * 20) / 3 = 326px, after two extra
            // margins are reserved beyond the one per column.
            float screenWidth = UiUtils.getScreenSizeDp(context)[0];
            float screenWidthPx = UiUtils.dpToPx(context, screenWidth);
            int numOfMenuItemInRow = (int) (screenWidthPx / menuItemWidth);
            int columnWidth = (int) ((screenWidthPx - ((numOfMenuItemInRow + 2) * menuItemMargin)) / numOfMenuItemInRow);

            // Width and height are set to the same value, so each tile is square.
            adapter.setItemWidth(columnWidth);
            adapter.setItemHeight(columnWidth);

            jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter animatedAdapter = new jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter(adapter);
            // A layout animation slides the first batch of tiles in from the bottom, and the item
            // animator handles later changes.
            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_from_bottom);
            recycler.setLayoutAnimation(animation);
            recycler.setItemAnimator(new jp.wasabeef.recyclerview.animators.SlideInUpAnimator());
            // The span count is the column count worked out above, so the tile width and the grid
            // agree.
            recycler.setLayoutManager(new GridLayoutManager(context, numOfMenuItemInRow));
            recycler.setAdapter(animatedAdapter);
        } catch (Exception e) {
            UiUtils.showMessage(context, e.getMessage());
        }
    }

    private void initViews() {
        swipeRefresh = rootView.findViewById(R.id.frg_product_category_swipe_refresh);
        recycler = rootView.findViewById(R.id.frg_product_category_recycle);
        noItemText = rootView.findViewById(R.id.noItemTxt);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The loader overlay is shown together with the refresh spinner; showCategories
                // hides both.
                UiUtils.showLoader(rootView, R.id.component_loader_container);
                loadCategories();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_product_category, container, false);

        if (this.title != null) {
            activity.setPageTitle(this.title);
        } else {
            activity.setPageTitle(getString(R.string.page_title_categories));
        }

        initViews();
        loadCategories();

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
