/*
 * Shows the subcategories of one category in a two-column grid. newInstance stores the id and
 * title as arguments, onCreate reads them back, and onCreateView inflates the layout, sets the
 * page title, builds the grid and starts the fetch. CategoryModel.getCategories reports through a
 * ResultCallback whose success and error paths both end in handleResponse, which hides the loader
 * and either fills the adapter or shows each error as a toast. Tapping an item asks the host
 * activity to open that category's dynamic list.
 */
package com.talsatra.app.talsatra.fragment.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.ui.adapter.ProductAdapter;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.CategoryModel;

import java.util.ArrayList;
import java.util.List;

public class DynamicCategoryFragment extends BaseFragment {
    /**
     * Filled from the fragment arguments in onCreate; without arguments the title stays null and
     * the id stays 0, and that id is still sent to getCategories.
     */
    private String categoryTitle;
    private int categoryId;
    private RecyclerView recyclerView;
    private ProductAdapter productAdapter;

    /**
     * Shows the loader before the request so that handleResponse, which hides it, always balances
     * the call; errors are wrapped with ApiResponse.failure so both outcomes take the same path.
     */
    private void loadCategories(){
        ResultCallback r = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                handleResponse(response);
            }

            @Override
            public void onError(String errorMessage) {
                handleResponse(ApiResponse.failure(errorMessage));
            }
        };
        UiUtils.showLoader(rootView, R.id.component_loader_container);
        CategoryModel.getCategories(context,categoryId, r);
    }

    /**
     * The "categoryId" and "categoryTitle" keys must match the ones read in onCreate; arguments
     * set here are kept when the system recreates the fragment.
     */
    public static DynamicCategoryFragment newInstance(int categoryId,String categoryTitle) {
        DynamicCategoryFragment fragment = new DynamicCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        args.putString("categoryTitle",categoryTitle);
        fragment.setArguments(args);
        return fragment;
    }
    private void handleResponse(ApiResponse response) {
        // The callback can arrive after the fragment has left its activity, and touching views or
        // the context then would act on a detached screen, so the response is dropped.
        if (!isAdded()) {
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (response.success) {

            // Unchecked cast that relies on getCategories putting a List of CategoryModel in data;
            // a null list leaves the grid as it was.
            List<CategoryModel> categories = (List<CategoryModel>) response.data;
            if (categories == null) {
                return;
            }

            // An empty list still reaches setItems, so the grid is cleared and a toast is shown as
            // well.
            if (categories.size() < 1) {
                UiUtils.showToast(getContext(), "لیست ثبت نشده است");
            }
            productAdapter.setItems(categories);
            UiUtils.runLayoutAnimation(recyclerView);
        } else if (response.errors != null && response.errors.size() > 0) {
            for (String e : response.errors) {
                UiUtils.showToast(context, e);
            }
        }

    }

    private void initRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        productAdapter = new ProductAdapter(new ArrayList<>(), context, new ProductAdapter.ProductClickListener() {
            @Override
            public void onProductClick(CategoryModel category) {
                activity.showDynamicList(category);
            }
        });

        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_from_bottom);
        recyclerView.setLayoutAnimation(animation);
        recyclerView.setAdapter(productAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt("categoryId");
            categoryTitle = getArguments().getString("categoryTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dynamic_list_category, container, false);
        activity.setPageTitle(categoryTitle);
        initRecyclerView(rootView);
        // Must run after initRecyclerView, because handleResponse uses recyclerView and
        // productAdapter, and the loader lives in rootView.
        loadCategories();
        return rootView;
    }


}
