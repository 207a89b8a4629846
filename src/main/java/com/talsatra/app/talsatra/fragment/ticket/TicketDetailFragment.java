/*
 * Shows one ticket as a thread and lets the user post replies with an optional gallery attachment.
 * The caller sets ticketId before the view is created, since onCreateView starts loadTicket with
 * it. showTicket puts the ticket first and then its replies into a new TicketThreadAdapter, and
 * caches the ticket's title, department and status, which sendReply sends with every reply. After
 * a reply the form is reset, and on success the ticket is fetched again. Pull-to-refresh also
 * reloads through loadTicket.
 */
package com.talsatra.app.talsatra.fragment.ticket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.ui.adapter.TicketThreadAdapter;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AttachmentApi;
import com.talsatra.app.talsatra.model.Ticket;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * TicketDetailFragment is responsible for listing the ticket details and its threads
 */

public class TicketDetailFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView ticketRecycler;
    private SwipeRefreshLayout refreshLayout;
    private ImageView sendImage, attachImage;
    private PersianText replyText;
    private TicketThreadAdapter threadAdapter;
    private Uri attachmentUri;

    /**
     * Defaults to 0 when setTicketId was never called; loadTicketStatus skips that value but
     * loadTicket still sends it.
     */
    private int ticketId;
    /**
     * These three are filled only by a successful showTicket; before that sendReply sends null and
     * 0 for them.
     */
    private String ticketTitle;
    private int ticketDepartmentId;
    private int ticketStatus;

    /**
     * Must run before onCreateView, which triggers the first fetch with this id.
     */
    public void setTicketId(int id) {
        ticketId = id;
    }

    //region Handle Action
    private void sendReply() {

        if (!isReplyValid()) return;

        String content = replyText.getText() != null ? replyText.getText().toString() : "";

        ResultCallback responseCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                handleReplyResult(apiResponse);
            }
            @Override
            public void onError(String error) {
                handleReplyResult(ApiResponse.failure(error));
            }
        };

        // The cached ticket metadata goes with the reply text, so a reply before the first
        // successful load carries default values.
        Ticket.sendReply(ticketId, ticketTitle, ticketDepartmentId, ticketStatus, content, attachmentUri, context, responseCallback);

        // Blocks a duplicate send until handleReplyResult puts the listener back.
        sendImage.setOnClickListener(null);
        UiUtils.showLoader(rootView, R.id.component_loader_container);
    }

    private boolean isReplyValid() {

        String content = replyText.getText() != null ? replyText.getText().toString() : "";

        // Only the reply text is required; an attachment alone does not count as a reply.
        if (content.equalsIgnoreCase("")) {
            UiUtils.showToast(context, getString(R.string.error_no_content));
            return false;
        }

        return true;
    }

    private void loadTicket() {

        ResultCallback resultCallback = new ResultCallback() {

            @Override
            public void onSuccess(ApiResponse apiResponse) {
                showTicket(apiResponse);
            }

            @Override
            public void onError(String message) {
                showTicket(ApiResponse.failure(message));
                UiUtils.showToast(context, message);
            }
        };

        // Both outcomes go through showTicket, which also stops the swipe spinner that
        // pull-to-refresh started.
        Ticket.fetch(ticketId, context, resultCallback);
    }

    private void loadTicketStatus() {

        // Without a ticket id there is nothing to ask about.
        if (ticketId == 0) return;

        ResultCallback resultCallback = new ResultCallback() {

            @Override
            public void onSuccess(ApiResponse apiResponse) {

            }

            @Override
            public void onError(String message) {
            }
        };

        AttachmentApi.fetchStatus(ticketId, context, resultCallback);
    }
    //endregion

    //region Display / Handle Result
    //----------------------------------------------------------------------------------------------------------
    private void handleReplyResult(ApiResponse apiResponse) {

        // Responses arrive asynchronously, so nothing below touches the views unless isAdded() holds.
        if (!isAdded())
            return;

        // The attachment and send icon are cleared whether the reply succeeded or failed, so after
        // a failure the user must pick the file again, while the typed text is kept.
        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        // Reset the form
        sendImage.setBackgroundResource(0);
        attachImage.setBackgroundResource(0);
        attachmentUri = null;
        sendImage.setOnClickListener(this);

        if (apiResponse.success) {
            UiUtils.showToast(context, getString(R.string.alert_ticket_reply_success));

            //Reload ticket
            UiUtils.showLoader(rootView, R.id.component_loader_container);
            // The loader is shown again because loadTicket reaches showTicket, which hides it once
            // the refreshed thread arrives.
            loadTicket();

            // Clearing the text and hiding the keyboard happen only when getActivity() is non-null.
            if (getActivity() != null) {
                replyText.setText("");
                UiUtils.hideKeyboard(getActivity());
                // loadTicket is asynchronous, so threadAdapter here still holds the thread shown
                // before the reload, or is null when no load has succeeded yet.
                if (threadAdapter != null) ticketRecycler.smoothScrollToPosition(threadAdapter.getItemCount());
            }
        } else {
            // Only the first server error is toasted; with no errors the failure is silent.
            if (apiResponse.errors != null && apiResponse.errors.size() > 0) {
                String error = apiResponse.errors.get(0);
                UiUtils.showToast(context, error);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void showTicket(ApiResponse apiResponse) {

        if (!isAdded())
            return;

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        // Hidden before the success check so a failed load does not leave the refresh spinner
        // running.
        refreshLayout.setRefreshing(false);
        try {
            // List is not loaded
            if (apiResponse.success == false) {
                return;
            }

            // The cached metadata is updated on every successful load, so later replies use the
            // latest title, department and status.
            Ticket ticket = (Ticket) apiResponse.data;
            ticketDepartmentId = ticket.departmentId;
            ticketTitle  = ticket.title;
            ticketStatus = ticket.status;

            // The original ticket is item 0 and its replies follow in the server's order; a ticket
            // with 3 replies gives 4 rows.
            List<Ticket> list = new ArrayList<Ticket>();
            list.add(ticket);

            if (ticket.replies != null && ticket.replies.size() > 0) {
                list.addAll(ticket.replies);
            }

            // A new adapter is built on each load instead of updating the old one.
            threadAdapter = new TicketThreadAdapter(context, list);
            ticketRecycler.setLayoutManager(new LinearLayoutManager(context));
            ticketRecycler.setAdapter(threadAdapter);
            ticketRecycler.smoothScrollToPosition(threadAdapter.getItemCount());

            // A status request follows every successful load.
            loadTicketStatus();

        } catch (Exception ex) {
            UiUtils.showToast(context, ex.getMessage());
        }
    }

    private void setAttachment(Intent data) {
        try {
            // A null Intent throws before the assignment, leaving the earlier attachmentUri in
            // place; the exception is only recorded.
            attachmentUri = data.getData();
            attachImage.setBackgroundResource(R.drawable.background_circle_blue_light);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void pickAttachment() {

        // Registered before openGallery so the picker result has a handler when the activity
        // delivers it.
        activity.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {

                // Ignore the result if the fragment can no longer handle it
                if (!isAdded())
                    return;

                if (apiResponse.success) {
                    Intent data = (Intent) apiResponse.data;
                    setAttachment(data);
                }
            }
            @Override
            public void onError(String message) { }
        });

        activity.openGallery();
    }
    //endregion

    //region Lifecycle / Event
    //---------------------------------------------------------------------------------------------------------
     @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The first fetch below needs ticketId to be set by now.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ticket_detail, container, false);

        // Page Title
        activity.setPageTitle(getString(R.string.page_title_ticket));

        // Bind views
        bindViews();

        // Load the Ticket
        loadTicket();

        return rootView;
    }

    private void bindViews() {
        refreshLayout = rootView.findViewById(R.id.frg_ticket_detail_swipe_refresh);
        ticketRecycler = rootView.findViewById(R.id.frg_ticket_detail_recycle);
        sendImage = rootView.findViewById(R.id.frg_ticket_detail_img_send);
        attachImage = rootView.findViewById(R.id.frg_ticket_detail_img_attach);
        replyText = rootView.findViewById(R.id.frg_ticket_detail_txt_reply_content);

        attachImage.setOnClickListener(this);
        sendImage.setOnClickListener(this);

        // Swiping shows the loader and reloads; showTicket turns both indicators off again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UiUtils.showLoader(rootView, R.id.component_loader_container);
                loadTicket();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Returns right away so a send tap never also reaches the attach check.
        if (id == R.id.frg_ticket_detail_img_send) {
            sendReply();
            return;
        }

        if (id == R.id.frg_ticket_detail_img_attach) {
            pickAttachment();
        }
    }
    //endregion
}
