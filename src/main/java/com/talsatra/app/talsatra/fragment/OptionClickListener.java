package com.talsatra.app.talsatra.fragment;

import android.view.View;

import com.talsatra.app.talsatra.model.ProductOption;

/**
 * Re-arms an option view after its upload. The tapped view's id becomes selectedOptionId before
 * the file chooser opens.
 */
class OptionClickListener implements View.OnClickListener {

    OptionUploadCallback callback;

    OptionClickListener(OptionUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.fragment.selectedOptionId = callback.viewId;
        ProductOption option = callback.fragment.findFileOption(callback.fragment.selectedFileId);
        callback.fragment.showFileChooser(option.fileType);
    }
}
