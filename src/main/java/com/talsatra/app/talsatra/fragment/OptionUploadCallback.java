/*
 * Handles the result of uploading a file for one option view of a ProductOrderFragment, identified
 * by viewId. It first attaches a new OptionClickListener to that view. It then records the outcome
 * in the product, with the response data on success or null on failure, and updates or removes the
 * views tagged with the "_option" suffixes. The price is recalculated after either outcome.
 * onError has an empty body, so only results delivered through onSuccess change anything.
 */
package com.talsatra.app.talsatra.fragment;

import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.model.ApiResponse;

class OptionUploadCallback implements ResultCallback {

    final ProductOrderFragment fragment;
    final int viewId;

    OptionUploadCallback(ProductOrderFragment fragment, int viewId) {
        this.fragment = fragment;
        this.viewId = viewId;
    }

    @Override
    public void onSuccess(ApiResponse response) {
        fragment.rootView.findViewById(viewId).setOnClickListener(new OptionClickListener(this));
        if (response.success) {
            fragment.product.setOptionUpload(viewId, true, response.data);

            PersianTextView stateView = (PersianTextView) fragment.rootView.findViewWithTag(viewId + "_state_text_option");
            if (stateView != null) {
                stateView.setText(fragment.getString(R.string.selected_uploaded));
            }
        } else {
            // The option is marked as not uploaded before its status container is removed.
            fragment.product.setOptionUpload(viewId, false, null);

            RelativeLayout container = (RelativeLayout) fragment.rootView.findViewWithTag(viewId + "_state_container_option");
            if (container != null)
                ((ViewManager) container.getParent()).removeView(container);

            if (response.messages != null && response.messages.size() > 0) {
                for (String message : response.messages)
                    UiUtils.showMessage(fragment.context, message);
            }
        }

        // Runs after both branches, so the price reflects the option whether the upload succeeded
        // or failed.
        fragment.updatePrice();
    }

    @Override
    public void onError(String errorMessage) {
    }
}
