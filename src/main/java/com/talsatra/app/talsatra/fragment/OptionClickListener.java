package com.talsatra.app.talsatra.fragment;

import android.view.View;

import com.talsatra.app.talsatra.model.FileOption;

/**
 * Re-arms an option view after its upload. The tapped view's id becomes uploadingOptionSlot before
 * the file chooser opens.
 */
class OptionClickListener implements View.OnClickListener {

    OptionUploadCallback callback;

    OptionClickListener(OptionUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.fragment.uploadingOptionSlot = callback.viewId;
        FileOption option = callback.fragment.findFileOption(callback.fragment.uploadingOptionSlot);
        callback.fragment.showFileChooser(option.title);
    }
}
