/*
 * Shows the signed-in user's ask-price forms in a swipe-to-refresh list, and opens a special-list
 * dialog from its submit button. onCreateView binds the views and then requests the list twice,
 * first with fresh false and then with fresh true. Each request's success and error both end in
 * onAskPricesLoaded, which clears the loader and the refresh spinner and puts in a new adapter.
 * The list shown comes from the response data. The items field is only read and written through
 * getItems and setItems.
 */
package com.talsatra.app.talsatra.askprice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AskPrice;
import com.talsatra.app.talsatra.model.AskPriceForm;
import com.talsatra.app.talsatra.model.UserSession;
import com.talsatra.app.talsatra.ui.adapter.ProductListAdapter;
import com.talsatra.app.talsatra.ui.dialog.SpecialListDialog;
import com.talsatra.app.talsatra.fragment.BaseFragment;

import java.util.List;

public class AskPriceListFragment extends BaseFragment implements View.OnClickListener, SpecialListDialog.OnSpecialSelectedListener {

    List<AskPriceForm> items = null;

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    /**
     * With no user in the session, no request is made. The loader and the refresh spinner are
     * still cleared so the screen does not stay busy.
     */
    private void loadAskPrices(boolean fresh) {
        if (UserSession.getUser(getContext()) == null) {
            UiUtils.hideLoader(rootView, R.id.component_loader_container);
            refreshLayout.setRefreshing(false);
            return;
        }
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                onAskPricesLoaded(result);
            }

            @Override
            public void onError(String message) {
                // An error is turned into a failure response so that the same handler clears the
                // loader and the spinner. The toast then shows the message.
                onAskPricesLoaded(ApiResponse.failure(message));
                UiUtils.showToast(context, message);
            }
        };
        // AskPrice.load is asked for data with the given fresh flag.
        AskPrice.load(context, callback, fresh);
    }

    @SuppressWarnings("unchecked")
    private void onAskPricesLoaded(ApiResponse result) {
        // Replies can arrive after the fragment is detached, when rootView and context must not be
        // touched.
        if (!isAdded()) {
            return;
        }
        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        refreshLayout.setRefreshing(false);
        try {
            if (result.success) {
                // The cast is unchecked. If the data is not a list, the exception is caught below
                // and its message is shown as a toast. A failed response leaves the current list
                // unchanged.
                List<AskPriceForm> items = (List<AskPriceForm>) result.data;
                // A new adapter and layout manager are set on every successful load, so whichever
                // reply arrives last decides what is shown.
                final ProductListAdapter adapter = new ProductListAdapter(context, items);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(adapter);
            }
        } catch (Exception ex) {
            UiUtils.showToast(context, ex.getMessage());
        }
    }


    /**
     * Initiates the views
     */
    private void initViews() {

        refreshLayout = rootView.findViewById(R.id.frg_ask_price_list_swipe_refresh);
        recyclerView = rootView.findViewById(R.id.frg_ask_price_list_recycle);
        PersianButton button = rootView.findViewById(R.id.frg_ask_price_btn_submit);
        button.setOnClickListener(AskPriceListFragment.this);

        // Pulling to refresh also shows the full loader and always asks with fresh true.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UiUtils.showLoader(rootView, R.id.component_loader_container);
                loadAskPrices(true);
            }
        });
    }

    @Override
    public List<AskPriceForm> getItems() {
        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ask_price_list, container, false);
        activity.setPageTitle(getString(R.string.ask_price));
        initViews();
        // Both requests go through onAskPricesLoaded, so a cached list and then a fresh one can
        // each replace the adapter in turn.
        loadAskPrices(false);
        loadAskPrices(true);
        return rootView;
    }

    @Override
    public void setItems(List<AskPriceForm> items) {
        this.items = items;
    }

    @Override
    public void showError(int statusCode, String message) {
        activity.showError(statusCode, message);
    }

    @Override
    public void onClick(View view) {
        // This fragment only listens to the submit button. Any other view id is ignored.
        if (view.getId() == R.id.frg_ask_price_btn_submit) {
            SpecialListDialog dialog = new SpecialListDialog();
            dialog.show(getParentFragmentManager(), "dialog_special_list");
        }
    }


}
