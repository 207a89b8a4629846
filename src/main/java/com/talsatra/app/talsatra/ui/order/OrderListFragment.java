/*
 * Shows the user's orders in a vertical list that can be refreshed by pulling down. onCreateView
 * wires the refresh gesture and starts the first fetch. Both the success and error paths reach
 * onOrdersLoaded, which clears the loading indicators and, on success, replaces the list with a
 * new adapter built from the response.
 */
package com.talsatra.app.talsatra.ui.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.Order;
import com.talsatra.app.talsatra.ui.adapter.OrderAdapter;
import com.talsatra.app.talsatra.fragment.BaseFragment;

import java.util.List;

public class OrderListFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView ordersList;
    private SwipeRefreshLayout ordersRefresh;
    /**
     * Passed unchanged to Order.fetchOrders; nothing in this class changes it from the empty
     * string.
     */
    private String statusFilter = "";

    private void loadOrders() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onOrdersLoaded(response);
            }

            @Override
            public void onError(String message) {
                // Errors are wrapped with ApiResponse.failure so the loader and spinner are
                // cleared before the toast appears.
                onOrdersLoaded(ApiResponse.failure(message));
                UiUtils.showToast(context, message);
            }
        };

        Order.fetchOrders(statusFilter, context, callback, true);
    }

    /**
     * Success callback for the fetch. It returns before touching any view when isAdded() is false.
     */
    private void onOrdersLoaded(ApiResponse response) {
        // Skips all view work once the fragment is detached from its activity.
        if (!isAdded())
            return;

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        ordersRefresh.setRefreshing(false);

        try {
            if (!response.success)
                return;

            // The cast expects a List of Order in data. A wrong type, or any exception thrown
            // while building the adapter, is caught below and its message is shown.
            List<Order> orders = (List<Order>) response.data;
            OrderAdapter adapter = new OrderAdapter(context, orders);
            // Every successful load installs a new layout manager and adapter, replacing the
            // previous list contents.
            ordersList.setLayoutManager(new LinearLayoutManager(context));
            ordersList.setAdapter(adapter);

        } catch (Exception e) {
            UiUtils.showMessage(context, e.getMessage());
        }
    }

    private void initViews() {
        ordersRefresh = rootView.findViewById(R.id.frg_orders_swipe_refresh);
        ordersList = rootView.findViewById(R.id.frg_orders_recycle);

        ordersRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull shows the full loader as well as the spinner; onOrdersLoaded hides both.
                UiUtils.showLoader(rootView, R.id.component_loader_container);
                loadOrders();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_orders, container, false);

        this.activity.setPageTitle(getString(R.string.page_title_order_history));

        initViews();
        loadOrders();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
