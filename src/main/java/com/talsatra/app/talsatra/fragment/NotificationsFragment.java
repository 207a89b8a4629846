/*
 * Shows the notification list in a RecyclerView, loading it when the view is created and again on
 * each swipe-to-refresh. Both the success and error callbacks end in showNotifications, which
 * hides the loader and the refresh spinner before anything else, so neither stays on screen
 * whatever the outcome. On success the list size is passed to activity.setNotificationCount, and a
 * new adapter replaces any earlier one.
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
import com.talsatra.app.talsatra.ui.adapter.NotificationAdapter;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AttachmentApi;

import java.util.List;

public class NotificationsFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler;

    private void loadNotifications() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                showNotifications(response);
            }

            @Override
            public void onError(String errorMessage) {
                // The failure response only clears the loaders; the error text is shown separately
                // as a toast.
                showNotifications(ApiResponse.failure(errorMessage));
                UiUtils.showToast(context, errorMessage);
            }
        };

        AttachmentApi.fetchNotifications(context, callback);
    }

    private void showNotifications(ApiResponse response) {
        // Results that arrive after the fragment has been removed are ignored.
        if (!isAdded())
            return;

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        swipeRefresh.setRefreshing(false);

        // Null data throws inside this block, and the exception message is shown instead.
        try {
            // An unsuccessful response leaves the list that was shown before in place.
            if (!response.success)
                return;

            List<AttachmentApi> notifications = (List<AttachmentApi>) response.data;
            // The count is the full size of the fetched list.
            activity.setNotificationCount(notifications.size());

            NotificationAdapter adapter = new NotificationAdapter(context, notifications);
            recycler.setLayoutManager(new LinearLayoutManager(context));
            recycler.setAdapter(adapter);
        } catch (Exception e) {
            UiUtils.showMessage(context, e.getMessage());
        }
    }

    private void initViews() {
        swipeRefresh = rootView.findViewById(R.id.frg_notification_swipe_refresh);
        recycler = rootView.findViewById(R.id.frg_notification_recycle);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The loader overlay is shown together with the refresh spinner; showNotifications
                // hides both.
                UiUtils.showLoader(rootView, R.id.component_loader_container);
                loadNotifications();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_notification, container, false);

        // The title is set again every time the view is created.
        activity.setPageTitle(getString(R.string.page_title_notifications));

        initViews();
        loadNotifications();

        return rootView;
    }
}
