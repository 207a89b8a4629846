/*
 * Lists the user's tickets and opens the create screen when the add button is tapped. Each fetch
 * result goes through showTickets, which builds a new TicketListAdapter for the returned list.
 * onCreateView starts two fetches, one with force false and one with true, and pull-to-refresh
 * fetches with true. The loader and swipe indicator are cleared whenever a response arrives, even
 * on failure.
 */
package com.talsatra.app.talsatra.fragment.ticket;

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
import com.talsatra.app.talsatra.ui.adapter.TicketListAdapter;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.Ticket;

import java.util.List;

/**
 * TicketListFragment is responsible for populating the list of tickets
 */

public class TicketListFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView ticketRecycler;
    private SwipeRefreshLayout refreshLayout;

    //region Handle Action
    private void openCreateTicket() {
        activity.showNewTicket();
    }

    /**
     * force is passed unchanged to Ticket.fetchAll; errors become a failure response plus a toast,
     * so showTickets runs in both cases.
     */
    private void loadTickets(boolean force) {

        ResultCallback resultCallback = new ResultCallback() {

            @Override
            public void onSuccess(ApiResponse apiResponse) {
                showTickets(apiResponse);
            }

            @Override
            public void onError(String message) {
                showTickets(ApiResponse.failure(message));
                UiUtils.showToast(context, message);
            }
        };

        Ticket.fetchAll(context, resultCallback, force);
    }
    //endregion

    //region Show List
    //----------------------------------------------------------------------------------------------------------
    private void showTickets(ApiResponse apiResponse) {

        // Responses arrive asynchronously, so nothing below touches the views unless isAdded() holds.
        if (!isAdded())
            return;

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        // Stopped before the success check so a failed refresh does not leave the swipe spinner
        // running.
        refreshLayout.setRefreshing(false);
        try {

            // List is not loaded
            if (apiResponse.success == false) {
                // On failure the adapter already set, if any, stays, so the last loaded list
                // remains on screen.
                return;
            }

            // Any cast or adapter failure is caught below and shown as a toast of its message.
            List<Ticket> tickets = (List<Ticket>) apiResponse.data;

            // A fresh adapter and layout manager are set on every response, so the response
            // handled last decides what is shown.
            TicketListAdapter adapter = new TicketListAdapter(context, tickets);
            ticketRecycler.setLayoutManager(new LinearLayoutManager(context));
            ticketRecycler.setAdapter(adapter);

        } catch (Exception ex) {
            UiUtils.showToast(context, ex.getMessage());
        }
    }
    //endregion

    //region Lifecycle / Event
    //---------------------------------------------------------------------------------------------------------
    private void bindViews() {
        refreshLayout = rootView.findViewById(R.id.frg_ticket_list_swipe_refresh);
        ticketRecycler = rootView.findViewById(R.id.frg_ticket_list_recycle);
        PersianButton addNew = rootView.findViewById(R.id.frg_ticket_btn_submit);

        addNew.setOnClickListener(this);

        // Pull-to-refresh always passes true, the same flag as the second load in onCreateView.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UiUtils.showLoader(rootView, R.id.component_loader_container);
                loadTickets(true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ticket_list, container, false);

        // Page Title
        activity.setPageTitle(getString(R.string.page_title_ticket));

        // Bind views
        bindViews();

        // Load tickets
        loadTickets(false);
        // Both loads are in flight together and each response replaces the adapter, so the later
        // one to arrive stays on screen.
        loadTickets(true);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The add button only navigates; the list is not refreshed here.
        if (id == R.id.frg_ticket_btn_submit) {
            openCreateTicket();
        }
    }
    //endregion
}
