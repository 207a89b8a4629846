package com.talsatra.app.talsatra.fragment;

import android.view.View;

import com.talsatra.app.talsatra.model.FileOption;

/**
 * Re-arms an uploaded image view. uploadingFileSlot is set before findFileOption because the lookup
 * reads it.
 */
class ImageClickListener implements View.OnClickListener{

    ImageUploadCallback callback;
    ImageClickListener(ImageUploadCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onClick(View v) {
        callback.fragment.uploadingFileSlot = callback.viewId;
        FileOption option = callback.fragment.findFileOption(callback.fragment.uploadingFileSlot);
        callback.fragment.showFileChooser(option.title);
    }
}
