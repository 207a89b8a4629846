/*
 * Shows a list of transactions fetched through CompanySession.getTransactions and reloads them on
 * a pull-to-refresh gesture. onCreateView inflates the layout, finds the refresh layout and list
 * in setupRefresh, then starts the first load. The first load and each refresh go through
 * loadTransactions, and both of its callback paths end in onTransactionsLoaded.
 */
package com.talsatra.app.talsatra.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.ui.adapter.TransactionAdapter;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.CompanySession;

import java.util.List;

public class TransactionListFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;


    /**
     * isRefresh is false for the first load and true for a swipe refresh, and is passed on
     * unchanged. An error is wrapped with ApiResponse.failure so both progress indicators are
     * cleared, and its text is also toasted.
     */
    private void loadTransactions(boolean isRefresh) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse data) {
                onTransactionsLoaded(data);
            }

            @Override
            public void onError(String error) {
                onTransactionsLoaded(ApiResponse.failure(error));
                UiUtils.showToast(context, error);
            }
        };

        CompanySession.getTransactions(context, resultCallback, isRefresh);
    }

    /**
     * Both indicators are cleared before the success check, so a failed load stops them too. Each
     * successful load builds a new adapter and layout manager; a wrong data type or other
     * exception here is shown as a toast instead of propagating.
     */
    private void onTransactionsLoaded(ApiResponse response) {
        if (!isAdded())
            return;

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        refreshLayout.setRefreshing(false);
        try {
            if (!response.success)
                return;

            List transactionInfos = (List) response.data;
            TransactionAdapter transactionAdapter = new TransactionAdapter(context, transactionInfos);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(transactionAdapter);
        } catch (Exception ex) {
            UiUtils.showToast(context, ex.getMessage());
        }
    }

    private void setupRefresh() {
        refreshLayout = rootView.findViewById(R.id.frg_transaction_list_swipe_refresh);
        recyclerView = rootView.findViewById(R.id.frg_transaction_list_recycle);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UiUtils.showLoader(rootView, R.id.component_loader_container);
                loadTransactions(true);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_transaction_list, container, false);
        activity.setPageTitle(getString(R.string.page_title_transactions));

        // setupRefresh must run first: it assigns refreshLayout and recyclerView, which
        // onTransactionsLoaded uses.
        setupRefresh();
        loadTransactions(false);
        return rootView;
    }

    @Override
    public void onClick(View v) {

    }
}
