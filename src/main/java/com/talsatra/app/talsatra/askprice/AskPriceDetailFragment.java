/*
 * Shows one price-request thread. loadDetail fetches the request, and the RecyclerView lists the
 * request itself first, followed by its replies, before the request is marked seen. The user can
 * type a reply, optionally attach a gallery image, and send it; a successful send reloads the
 * thread. Tapping an offer opens OfferDialogFragment, and onAccept posts the acceptance, then on
 * success sets status 1 and leaves the screen. askPriceId must be set through setAskPriceId before
 * onCreateView, which loads at once.
 */
package com.talsatra.app.talsatra.askprice;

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
import com.talsatra.app.talsatra.ui.adapter.ReplyAdapter;
import com.talsatra.app.talsatra.ui.dialog.OfferDialogFragment;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.fragment.BaseFragment;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.AskPrice;
import com.talsatra.app.talsatra.model.AskPriceReply;
import com.talsatra.app.talsatra.model.AttachmentApi;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class AskPriceDetailFragment extends BaseFragment implements View.OnClickListener,
        OfferDialogFragment.OfferListener {

    private RecyclerView replyList;
    private SwipeRefreshLayout swipeRefresh;
    private PersianText replyInput;
    private ImageView attachButton;
    private ImageView sendButton;

    private int askPriceId;
    private AskPrice askPrice;
    private ReplyAdapter replyAdapter;
    private Uri attachmentUri;

    /**
     * Stores the picked Uri and highlights the attach button. Any exception, such as one from a
     * null intent, is recorded to Crashlytics instead of being thrown.
     */
    private void setAttachedImage(Intent imageData) {

        try {

            attachmentUri = imageData.getData();
            attachButton.setBackgroundResource(R.drawable.background_circle_blue_light);

        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * The callback is registered before the gallery opens; a successful result Intent is passed to
     * setAttachedImage only while the fragment is attached.
     */
    private void pickAttachment() {

        activity.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {

                if (!isAdded()) {
                    return;
                }

                if (response.success) {

                    Intent intent = (Intent) response.data;
                    setAttachedImage(intent);

                }

            }

            @Override
            public void onError(String message) {
            }
        });

        activity.openGallery();

    }

    /**
     * Skipped when askPriceId is still 0, its unset default. The server's answer is ignored either
     * way.
     */
    private void markAskPriceSeen() {

        if (askPriceId == 0) {
            return;
        }

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {

            }

            @Override
            public void onError(String message) {

            }
        };

        AttachmentApi.markSeen(askPriceId, context, callback);

    }

    /**
     * Sends the text together with attachmentUri, which is null when nothing was attached. The
     * send listener is removed until onReplySent restores it, which prevents duplicate posts.
     */
    private void sendReply() {

        if (!isReplyValid()) {
            return;
        }

        String replyContent;

        if (replyInput.getText() != null) {
            replyContent = replyInput.getText().toString();
        } else {
            replyContent = "";
        }

        ResultCallback replyCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {

                onReplySent(response);

            }

            @Override
            public void onError(String message) {
                onReplySent(ApiResponse.failure(message));
            }
        };

        UiUtils.showLoader(rootView, R.id.component_loader_container);
        AskPrice.sendReply(askPriceId, replyContent, attachmentUri, context, replyCallback);

        sendButton.setOnClickListener(null);

    }

    public void setAskPriceId(int askPriceId) {
        this.askPriceId = askPriceId;
    }

    private void bindViews() {

        swipeRefresh = rootView.findViewById(R.id.frg_ask_price_detail_swipe_refresh);
        replyList = rootView.findViewById(R.id.frg_ask_price_detail_recycle);
        sendButton = rootView.findViewById(R.id.frg_ask_price_detail_img_send);
        attachButton = rootView.findViewById(R.id.frg_ask_price_detail_img_attach);
        replyInput = rootView.findViewById(R.id.frg_ask_price_detail_txt_reply_content);

        attachButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // The loader shown here and the swipe spinner are both cleared by onDetailLoaded when the
        // reload returns.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                UiUtils.showLoader(rootView, R.id.component_loader_container);
                loadDetail();

            }
        });

    }

    /**
     * Only a fully empty string is rejected; whitespace-only replies pass.
     */
    private boolean isReplyValid() {

        String content;

        if (replyInput.getText() != null) {
            content = replyInput.getText().toString();
        } else {
            content = "";
        }

        if (content.equalsIgnoreCase("")) {

            UiUtils.showToast(context, getString(R.string.error_no_content));
            return false;

        }

        return true;
    }

    /**
     * The accept action comes back through onAccept, because this fragment implements
     * OfferDialogFragment.OfferListener.
     */
    private void showAcceptOfferDialog(int offerId, String price) {

        OfferDialogFragment.newInstance(offerId, price).show(getChildFragmentManager(), "dialog_accept_offer");

    }

    /**
     * The error message is toasted here, since onDetailLoaded returns early on a failed response
     * without showing anything.
     */
    private void loadDetail() {

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                onDetailLoaded(response);
            }

            @Override
            public void onError(String message) {
                onDetailLoaded(ApiResponse.failure(message));
                UiUtils.showToast(context, message);
            }
        };

        AskPrice.fetchDetail(askPriceId, context, resultCallback);

    }

    /**
     * On success the local status is set to 1 and the adapter refreshed before the screen closes.
     * On failure every error is shown.
     */
    private void onStatusUpdated(ApiResponse response) {

        if (!isAdded()) {
            return;
        }

        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (response.success) {

            activity.hideKeyboard();

            askPrice.status = 1;
            replyAdapter.notifyDataSetChanged();

            activity.onBackPressed();

        } else {

            if (response.errors != null && response.errors.size() > 0) {

                for (String error : response.errors) {

                    UiUtils.showToast(context, error);

                }

            }

        }

    }

    private void onReplySent(ApiResponse response) {

        if (!isAdded()) {
            return;
        }

        // Attachment and button state are reset before success is checked, so a failed reply
        // clears the chosen attachment; the typed text is cleared only once it was sent.
        UiUtils.hideLoader(rootView, R.id.component_loader_container);

        if (getActivity() != null) {
            UiUtils.hideKeyboard(getActivity());
        }

        attachButton.setBackground(null);
        sendButton.setBackground(null);
        attachmentUri = null;

        sendButton.setOnClickListener(this);

        if (response.success) {

            replyInput.setText("");
            UiUtils.showToast(context, getString(R.string.alert_ask_price_reply_success));

            // This loader is hidden again by onDetailLoaded when the reload finishes.
            UiUtils.showLoader(rootView, R.id.component_loader_container);
            loadDetail();

        } else {

            if (response.errors != null && response.errors.size() > 0) {
                String errorMessage = response.errors.get(0);
                UiUtils.showToast(context, errorMessage);
            }

        }

    }

    /**
     * Builds a fresh list each time: first an entry made from the request itself, then its
     * replies. For example, two replies give three rows. A reply whose sender equals its recipient
     * has its recipient cleared. Any exception while building the list, such as a reply with a
     * null sender, is shown as a toast. The request is marked seen only after a successful load.
     */
    private void onDetailLoaded(ApiResponse response) {

        if (!isAdded()) {
            return;
        }

        UiUtils.hideLoader(rootView, R.id.component_loader_container);
        swipeRefresh.setRefreshing(false);

        try {

            if (!response.success) {
                return;
            }

            askPrice = (AskPrice) response.data;

            List<AskPriceReply> replies = new ArrayList<>();
            replies.add(AskPriceReply.fromAskPrice(askPrice));

            if (askPrice.replies != null && askPrice.replies.size() > 0) {

                for (AskPriceReply reply : askPrice.replies) {

                    if (reply.sender.equals(reply.recipient)) {
                        reply.recipient = null;
                    }

                    replies.add(reply);

                }

            }

            // A new adapter and layout manager are set on every load, so a refresh fully replaces
            // the shown list.
            replyAdapter = new ReplyAdapter(context, replies, askPrice, new ReplyAdapter.OnReplyClickListener() {
                @Override
                public void onReplyClick(int offerId, String price) {

                    showAcceptOfferDialog(offerId, price);

                }
            });

            replyList.setLayoutManager(new LinearLayoutManager(context));
            replyList.setAdapter(replyAdapter);

            markAskPriceSeen();

        } catch (Exception e) {

            UiUtils.showToast(context, e.getMessage());

        }

    }

    /**
     * Shows the loader and posts the acceptance; both outcomes go to onStatusUpdated, which hides
     * the loader.
     */
    @Override
    public void onAccept(int offerId) {

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {

                onStatusUpdated(response);

            }

            @Override
            public void onError(String message) {
                onStatusUpdated(ApiResponse.failure(message));
            }
        };

        UiUtils.showLoader(rootView, R.id.component_loader_container);
        AskPrice.accept(offerId, context, resultCallback);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ask_price_detail, container, false);

        activity.setPageTitle(getString(R.string.ask_price));

        bindViews();
        loadDetail();

        return rootView;
    }

    @Override
    public void onClick(View view) {

        // Dispatches between the two buttons bound in bindViews; any other view id is ignored.
        int viewId = view.getId();

        if (viewId == R.id.frg_ask_price_detail_img_send) {

            sendReply();

        } else if (viewId == R.id.frg_ask_price_detail_img_attach) {

            pickAttachment();

        }

    }

}
