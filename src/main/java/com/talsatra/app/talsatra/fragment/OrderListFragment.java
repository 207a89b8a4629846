/*
 * Lists the user's orders page by page in a RecyclerView, with pull-to-refresh and loading of the
 * next page when the list is scrolled to its end. loadOrders sets the loading flag and requests
 * the current page with a fixed status filter. onOrdersLoaded merges new orders into the
 * accumulated list, skipping duplicates, and hands the whole list to the adapter. page, hasMore
 * and loading are shared by the scroll listener, the refresh listener and the result handler. The
 * loading flag keeps at most one request in flight, and hasMore turns off once a page comes back
 * shorter than pageSize.
 */
package com.talsatra.app.talsatra.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.ui.adapter.OrderAdapter2;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseFragment {
    /**
     * Same view as rootView; the loader component is found inside it.
     */
    private View loaderView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private OrderAdapter2 orderAdapter;
    private LinearLayoutManager layoutManager;
    //----------------

    private int page = 1;
    /**
     * A page with fewer orders than this is taken as the last one.
     */
    private int pageSize = 30;
    /**
     * Once false it is never set back to true here, so scrolling stops requesting pages.
     */
    private boolean hasMore = true;
    private boolean loading = false;
    /**
     * Accumulates orders across pages and refreshes and is never cleared, so a refresh only adds
     * orders not already present.
     */
    private List<Order> orders = new ArrayList<>();

    //________________ Methods _________________________________________________________

    private void initViews(View view) {
        this.recyclerView = view.findViewById(R.id.recyclerView);

        // A refresh requests the current page number rather than page 1, and its results are
        // merged into the existing list.
        this.swipeRefreshLayout = view.findViewById(R.id.frg_ask_price_detail_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!loading) {
                    // Set before loadOrders, which sets it again; further refreshes and scroll
                    // loads are blocked until the result is handled.
                    loading=true;
                    loadOrders();
                }
            }
        });

        // Starts empty; onOrdersLoaded later supplies the accumulated list through setItems.
        orderAdapter = new OrderAdapter2(new ArrayList<Order>(), getContext(), new OrderAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(Order order) {
                // Its first item's id opens the detail screen; an order without items opens by its
                // own id.
                activity.showOrderDetail(order.items.isEmpty() ? order.id : order.items.get(0).id);
            }
        });

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_from_bottom);
        this.recyclerView.setLayoutAnimation(controller);
        this.layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(orderAdapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can trigger a load.
                if (dy > 0) //check for scroll down
                {
                    int visibleItemCount = layoutManager.getChildCount();   // visible items
                    int totalItemCount = layoutManager.getItemCount();     // all items
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition(); // first visible position

                    if (hasMore && !loading) {
                        // e.g. 8 rows shown from position 22 of 30 items: 22 + 8 = 30 >= 30, so
                        // the next page is requested.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            // page is advanced before the request and stepped back in
                            // onOrdersLoaded if it fails.
                            page++;
                            loadOrders();
                        }
                    }
                }

            }
        });
    }

    private void appendOrders(List<Order> orders) {
        for (Order order : orders) {
            if (!containsOrder(order)) {
                this.orders.add(order);
            }
        }
    }

    /**
     * Linear scan over the accumulated list, so merging a page costs its size times the list size.
     */
    private boolean containsOrder(Order order) {
        for (Order found : orders) {
            // If either order has no items the two are matched by their own ids.
            if (found.items.size() < 1 || order.items.size() < 1) {
                // e.g. a stored order with no items and an incoming one with items match only if
                // their order ids are equal.
                if (found.id == order.id) return true;
                continue;
            }
            // Orders with items are matched by their first item's id, the same id used to open the
            // detail screen.
            if (found.items.get(0).id == order.items.get(0).id) {
                return true;
            }
        }
        return false;
    }

    private void onOrdersLoaded(ApiResponse apiResponse) {
        if (!isAdded()) {
            return;
        }
        // Hide loader
        swipeRefreshLayout.setRefreshing(false);
        UiUtils.hideLoader(loaderView, R.id.component_loader_container);

        if (apiResponse.success) {
            List<Order> orders = (List<Order>) apiResponse.data;
            // A null list ends paging and clears loading, leaving the adapter unchanged.
            if (orders == null) {
                hasMore = false;
                loading = false;
                return;
            }
            // e.g. a full page of 30 keeps hasMore true; a page of 12 ends paging.
            if (orders.size() < pageSize) {
                hasMore = false;
            }
            appendOrders(orders);
            // The whole accumulated list is handed over each time, not just the new page.
            orderAdapter.setItems(this.orders);

            // The entry animation runs only for the first page, so appended pages are not animated
            // again.
            if (page == 1) {
                UiUtils.runLayoutAnimation(recyclerView);
            }

            // Checked after merging, so the notice appears only when no order at all has been
            // loaded.
            if (orderAdapter.getItemCount() == 0) {
                UiUtils.showMessage(context, context.getString(R.string.alert_no_order));
            }
        } else {
            // The page that failed is asked for again on the next scroll.
            if (page > 1) page--;
            if (apiResponse.messages != null && apiResponse.messages.size() > 0) {
                for (String msg : apiResponse.messages) {
                    UiUtils.showMessage(context, msg);
                }
            }
        }
        // Cleared only after the result is handled, on both the success and the failure path.
        loading = false;
    }

    private void loadOrders() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                onOrdersLoaded(apiResponse);
            }

            @Override
            public void onError(String error) {
                onOrdersLoaded(ApiResponse.failure(error));
            }
        };
        this.loading=true;
        // During a pull-to-refresh the swipe indicator already shows progress, so the loader is
        // skipped.
        if (!swipeRefreshLayout.isRefreshing()) {
            // Show loader
            UiUtils.showLoader(loaderView, R.id.component_loader_container);
        }
        Order.fetchOrders(page, pageSize, "3,6,7", context, callback);
    }


    //________________ Methods _________________________________________________________

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the supplied inflater and kept as both loaderView and rootView.
        loaderView = inflater.inflate(R.layout.fragment_frg_bill_order_list, container, false);
        rootView = loaderView;
        activity.setPageTitle(getString(R.string.print_order_report));
        initViews(loaderView);
        // initViews must run first, since loadOrders reads swipeRefreshLayout and the callback
        // uses the adapter.
        loadOrders();
        return loaderView;
    }
}
