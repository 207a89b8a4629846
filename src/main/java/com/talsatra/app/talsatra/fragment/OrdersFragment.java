/*
 * Lists payment requests, each opening a check or receipt detail dialog, filtered by toggle
 * buttons for pending, accepted and not accepted. Each toggle flips its button, records the state
 * in selectedFilters and schedules a reload on a Timer that is replaced on every tap, so only the
 * last tap within 600 ms reaches loadOrders. loadOrders passes selectedFilters to
 * PaymentRequest.fetchList, and onOrdersLoaded fills the adapter or shows messages. The status
 * argument from newInstance is read in onCreate and preselects filters in initViews, which runs
 * from onViewCreated. A floating button expands to offer submitting a new check or receipt.
 */
package com.talsatra.app.talsatra.fragment;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.PaymentRequest;
import com.talsatra.app.talsatra.ui.adapter.PaymentRequestAdapter;
import com.talsatra.app.talsatra.ui.dialog.CheckDetailsDialog;
import com.talsatra.app.talsatra.ui.dialog.ReceiptDetailsDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OrdersFragment extends BaseFragment implements Validatable, CheckDetailsDialog.Listener {
    private PersianTextView acceptedFilterBtn, pendingFilterBtn, notAcceptedFilterBtn;
    private CoordinatorLayout checkAndReceiptHolder;
    private View noResultText;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Maps filter keys 0, 1 and 3 to their selected state. A deselected filter is stored as false,
     * not removed.
     */
    private SparseBooleanArray selectedFilters = new SparseBooleanArray();
    private PaymentRequestAdapter ordersAdapter;
    private FloatingActionButton floatingButton;
    /**
     * Stays -1 when there are no arguments. Only 0 and 4 preselect filters.
     */
    private int orderStatus = -1;
    /**
     * A cancelled java.util.Timer cannot schedule again, so scheduleReload always creates a new
     * one after cancelling.
     */
    private Timer reloadTimer = new Timer();

    private void initViews(View view) {
        floatingButton = view.findViewById(R.id.floatingBtn);
        ImageView closeButton = view.findViewById(R.id.closeDialog);
        RecyclerView ordersRecyclerView = view.findViewById(R.id.recyclerView);
        pendingFilterBtn = view.findViewById(R.id.pendingStatusBtn);
        notAcceptedFilterBtn = view.findViewById(R.id.notAcceptedFilterBtn);
        acceptedFilterBtn = view.findViewById(R.id.acceptedFilterBtn);
        FrameLayout checkHolder = view.findViewById(R.id.checkHolder);
        FrameLayout receiptHolder = view.findViewById(R.id.receiptHolder);
        checkAndReceiptHolder = view.findViewById(R.id.checkAndReceiptHolder);
        swipeRefresh = view.findViewById(R.id.frg_orders_swipe_refresh);
        noResultText = view.findViewById(R.id.noResultTxt);

        ordersRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with an empty list and gets its items only from onOrdersLoaded.
        ordersAdapter = new PaymentRequestAdapter(getContext(), new ArrayList<PaymentRequest>(), new PaymentRequestAdapter.OnItemClickListener() {

            @Override public void onItemClick(PaymentRequest request) {
                DialogFragment dialog;

                // type 1 is a check, anything else a receipt
                if (request.getType() == 1) {
                    dialog = CheckDetailsDialog.newInstance(request);
                    dialog.show(getChildFragmentManager(), "dialog_check_details");
                } else {
                    dialog = ReceiptDetailsDialog.newInstance(request);
                    dialog.show(getChildFragmentManager(), "dialog_receipt_details");
                }
            }

        });
        ordersRecyclerView.setAdapter(ordersAdapter);

        // filter keys: 0 pending, 1 accepted, 3 not accepted; status 4 turns all of them on
        if (orderStatus == 0) {toggleFilter(0, pendingFilterBtn);}
        if (orderStatus == 4) {
            toggleFilter(0, pendingFilterBtn);
            toggleFilter(1, acceptedFilterBtn);
            toggleFilter(3, notAcceptedFilterBtn);
        }

        acceptedFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter(1, acceptedFilterBtn);
            }
        });

        notAcceptedFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter(3, notAcceptedFilterBtn);
            }
        });

        pendingFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter(0, pendingFilterBtn);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingButton.setExpanded(false);
            }
        });

        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatingButton.setExpanded(true);
            }
        });

        checkHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showSubmitCheck();
                floatingButton.setExpanded(false);
            }
        });
        receiptHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showSubmitReceipt();
                floatingButton.setExpanded(false);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {loadOrders();}
        });
    }

    private void loadOrders() {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(ApiResponse response) {onOrdersLoaded(response);}

            @Override public void onError(String errorMessage) {onOrdersLoaded(ApiResponse.failure(errorMessage));}

        };
        noResultText.setVisibility(View.GONE);
        // When the swipe spinner is already showing, the full-screen loader is skipped so only one
        // indicator appears.
        if (! swipeRefresh.isRefreshing()) UiUtils.showLoader(rootView, R.id.component_loader_container);

        // When fetchList returns true, the activity is asked to show the login screen.
        if (PaymentRequest.fetchList(selectedFilters, getContext(), callback)) {activity.showLogin();}
    }

    // waits briefly so several filter taps cause a single reload
    private void scheduleReload() {
        // Cancelling drops any pending reload. For example, taps at 0 ms and 400 ms cancel the
        // first task, and a single load runs at about 1000 ms.
        reloadTimer.cancel();
        reloadTimer = new Timer();
        reloadTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the load is posted to the UI
                // thread. isAdded covers a detach during the delay.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {if (isAdded()) loadOrders();}
                });
            }
        }, 600);
    }

    public static OrdersFragment newInstance(int status) {
        OrdersFragment fragment = new OrdersFragment();
        Bundle args = new Bundle();
        // The key "status" has to match the one read in onCreate.
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    private void onOrdersLoaded(ApiResponse response) {
        if (! isAdded()) {return;}
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        // Both loading indicators are cleared whatever the outcome.
        swipeRefresh.setRefreshing(false);
        if (response.success) {
            // The check and receipt holder becomes visible only after a successful load.
            checkAndReceiptHolder.setVisibility(View.VISIBLE);
            // Unchecked cast. A null or empty list shows noResultText, and null is still passed to
            // setItems as is.
            List<PaymentRequest> orders = ((List<PaymentRequest>) response.data);
            noResultText.setVisibility(orders == null || orders.size() == 0 ? View.VISIBLE : View.GONE);
            ordersAdapter.setItems(orders);
        } else {
            if (response.messages != null && response.messages.size() > 0) {
                for (String message : response.messages) {UiUtils.showToast(context, message);}
            }
        }
    }

    private void toggleFilter(int status, PersianTextView view) {
        // The button's selected state drives the filter, and selectedFilters mirrors it.
        view.setSelected(! view.isSelected());
        selectedFilters.put(status, view.isSelected());

        // Without a context, the color change and the reload are skipped, but the selected state
        // and the map are still updated.
        if (getContext() != null) {
            view.setTextColor(ContextCompat.getColor(getContext(), view.isSelected() ? R.color.white : R.color.textDefault));
            scheduleReload();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 when "status" is missing, so arguments without that key
        // preselect the pending filter.
        if (getArguments() != null) {orderStatus = getArguments().getInt("status");}
    }

    /**
     * Views are wired in onViewCreated, not here.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_financial, container, false);
        activity.setPageTitle(getString(R.string.financial_title_string));
        return rootView;
    }

    @Override
    public boolean handleBackPress() {
        if (floatingButton.isExpanded()) {
            floatingButton.setExpanded(false);
            return true;
        } else {return false;}
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDestroy() {
        // Cancels a pending reload so it cannot fire after the fragment is destroyed.
        reloadTimer.cancel();
        super.onDestroy();
    }

}
