/*
 * Handles the result of uploading an image for one view of a ProductOrderFragment, identified by
 * viewId. Whatever the outcome, it first attaches a new ImageClickListener to that view so the
 * slot can be tapped again. On success it stores the upload result in the fragment's product and
 * sets the view tagged viewId + "_state_text" to the uploaded label. On failure it removes the
 * container tagged viewId + "_state_container" and shows each server message, or a general upload
 * error if there are none.
 */
package com.talsatra.app.talsatra.fragment;

import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.talsatra.app.talsatra.R;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.common.util.UiUtils;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.ImageUploadResult;

class ImageUploadCallback implements ResultCallback {

    final ProductOrderFragment fragment;
    final int viewId;

    ImageUploadCallback(ProductOrderFragment fragment, int viewId) {
        this.fragment = fragment;
        this.viewId = viewId;
    }

    @Override
    public void onSuccess(ApiResponse response) {
        fragment.rootView.findViewById(viewId).setOnClickListener(new ImageClickListener(this));
        if (response.success) {
            fragment.product.setUploadedFile(viewId, (ImageUploadResult) response.data);

            PersianTextView stateView = (PersianTextView) fragment.rootView.findViewWithTag(viewId + "_state_text");
            if (stateView != null) {
                stateView.setText(fragment.getString(R.string.selected_uploaded));
            }
        } else {
            RelativeLayout container = (RelativeLayout) fragment.rootView.findViewWithTag(viewId + "_state_container");

            if (container != null)
                ((ViewManager) container.getParent()).removeView(container);

            if (response.messages != null && response.messages.size() > 0) {
                for (String message : response.messages)
                    UiUtils.showMessage(fragment.context, message);
            } else {
                UiUtils.showMessage(fragment.context, fragment.getString(R.string.error_file_upload));
            }
        }
    }

    @Override
    public void onError(String errorMessage) {
        // Errors take the same path as failed responses, so the listener is re-attached and the
        // failure view is shown.
        onSuccess(ApiResponse.failure(errorMessage));
    }
}
