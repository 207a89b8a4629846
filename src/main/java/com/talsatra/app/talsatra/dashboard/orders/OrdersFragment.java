/*
 * Lists orders that share one status, given to newInstance and kept in the fragment arguments.
 * onViewCreated binds the list views and pull-to-refresh. onResume fetches through
 * Order.loadByStatus when the loaded flag is false, and onPause clears that flag, so each return
 * to the resumed state fetches again. Each successful reply goes to showOrders, which replaces the
 * list adapter.
 */
package com.talsatra.app.talsatra.dashboard.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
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

public class OrdersFragment extends BaseFragment {

    /**
     * این فرگمنت یک لیست برای نمایش سفارش
     * ها طبق وضعیت فعلی سفارش می باشد
     */
    private SwipeRefreshLayout swipeRefresh;
    private NestedScrollView emptyView;
    private RecyclerView recyclerView;
    /**
     * Read from the arguments in onCreate; stays null when the fragment was created without
     * arguments.
     */
    private String orderStatus;
    //When load fragment and is lazy, one time is processe
    private boolean loaded = false;

    private void loadOrders() {
        // Only onSuccess is used, and it passes the parsed response to showOrders.
        final ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                showOrders(response);
            }
            @Override
            public void onRawResponse(String result) {

            }
        };
        // The result comes back through onSuccess; the raw-response hook is left empty.
        Order.loadByStatus(orderStatus, context, callback, true);
    }
    /**
     * Use this factory so the status survives re-creation through the fragment arguments.
     */
    public static OrdersFragment newInstance(String orderStatus) {
        OrdersFragment fragment = new OrdersFragment();
        Bundle args = new Bundle();
        args.putString("orderStatus", orderStatus);
        // The status is stored under "orderStatus" and read back in onCreate.
        fragment.setArguments(args);
        return fragment;
    }

    private void showOrders(ApiResponse response) {
        // Check to see whether the fragment is attached or not.
        if (!isAdded())
            return;

        UiUtils.hideLoader(rootView,R.id.progressBar);

        // The refresh spinner stops before the success check, so a failed reply still ends the
        // pull-to-refresh animation.
        swipeRefresh.setRefreshing(false);
        try {
            // A failed reply returns silently and leaves the current list and empty view as they
            // were.
            if (!response.success)
                return;

            // Assumes response.data holds a List of Order; any other type throws
            // ClassCastException, which the catch below reports.
            List<Order> orders = (List<Order>) response.data;
            // A null or empty list shows the empty placeholder; otherwise it is hidden.
            emptyView.setVisibility(orders == null || orders.size() == 0 ? View.VISIBLE : View.GONE);
            // Each load builds a new adapter and layout manager instead of updating the existing
            // ones.
            OrderAdapter adapter = new OrderAdapter(context, orders);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        } catch (Exception ex) {
            UiUtils.showMessage(context, ex.getMessage());
        }
    }

    private void bindViews(){
        swipeRefresh = rootView.findViewById(R.id.frg_orders_swipe_refresh);
        recyclerView = rootView.findViewById(R.id.frg_orders_recycle);
        emptyView = rootView.findViewById(R.id.emptyOrders);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Shows the progress bar that showOrders later hides, then fetches again.
                UiUtils.showLoader(rootView,
                        R.id.progressBar);
                loadOrders();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            orderStatus = getArguments().getString("orderStatus");
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view itself.
        rootView = aInflater.inflate(
                R.layout.fragment_frg_order_tab,
                container, false);

        return rootView;
    }

    /**
     * برای وضعیت لیزی استفاده میشود
     */

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes the next onResume fetch the list again.
        loaded = false;
    }

    @Override
    public void onResume() {
        // onViewCreated has already bound the views by this point, so showOrders can use them when
        // the reply arrives.
        if (!loaded){
            loadOrders();
        }
        loaded = true;
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews needs rootView, which onCreateView set before this callback.
        bindViews();
    }

}
