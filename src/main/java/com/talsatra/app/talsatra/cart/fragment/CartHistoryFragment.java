/*
 * Lists the user's past carts. loadHistory requests them on view creation and on every
 * pull-to-refresh. The swipe spinner or the full-screen loader shows the wait, never both.
 * handleHistoryResponse clears both indicators, then fills the adapter or shows the errors. An
 * empty history shows a message and clears the list, while a null payload keeps the rows already
 * shown.
 */
package com.talsatra.app.talsatra.cart.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.ui.adapter.CartHistoryAdapter;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.CartResponse;

import java.util.ArrayList;
import java.util.List;

public class CartHistoryFragment extends BaseFragment {

    private CartHistoryAdapter historyAdapter;
    private SwipeRefreshLayout swipeRefresh;

    public CartHistoryFragment() {
    }

    private void loadHistory() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                handleHistoryResponse(response);
            }

            @Override
            public void onError(String error) {
                handleHistoryResponse(ApiResponse.failure(error));
            }
        };
        // During a pull-to-refresh the swipe spinner already shows progress, so the full-screen
        // loader is skipped.
        if (!swipeRefresh.isRefreshing())
            UiUtils.showLoader(rootView, R.id.component_loader_container);
        CartResponse.getCartHistory(context, callback);//submit request
    }

    private void handleHistoryResponse(ApiResponse response) {
        if (!isAdded())
            return;
        // Both indicators are cleared whichever one was shown.
        swipeRefresh.setRefreshing(false);
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        if (response.success) {
            final List<CartResponse> list = (List<CartResponse>) response.data;
            if (list == null)
                return;
            // An empty list still goes to setItems, so old rows are cleared as well as the message
            // being shown.
            if (list.size() == 0)
                UiUtils.showMessage(context, getString(R.string.youDoneHaveAnyBasketString));
            historyAdapter.setItems(list);//fill the adapter
        } else {
            List<String> errors = response.errors;
            if (errors != null && errors.size() > 0)
                for (String error : response.errors)
                    UiUtils.showMessage(context, error);
        }
    }

    private void initViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(historyAdapter = new CartHistoryAdapter(new ArrayList<CartResponse>(), context));
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        // Each pull calls loadHistory again. The spinner is already refreshing at that point, so
        // no full-screen loader appears.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initialize the view
        rootView = inflater.inflate(R.layout.fragment_frg_cart_history, container, false);
        activity.setPageTitle(getString(R.string.page_cart_history));
        // Must run before loadHistory, which reads swipeRefresh and whose response handler uses
        // historyAdapter.
        initViews(rootView);

        loadHistory();
        // return the view object
        return rootView;
    }

}
