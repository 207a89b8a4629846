package com.talsatra.app.talsatra.fragment;

import android.view.View;

import com.talsatra.app.talsatra.model.ProductOption;

/**
 * Re-arms an uploaded image view. selectedFileId is set before findFileOption because the lookup
 * reads it.
 */
class ImageClickListener implements View.OnClickListener{

    ImageUploadCallback callback;
    ImageClickListener(ImageUploadCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onClick(View v) {
        callback.fragment.selectedFileId = callback.viewId;
        ProductOption option = callback.fragment.findFileOption(callback.fragment.selectedFileId);
        callback.fragment.showFileChooser(option.fileType);
    }
}
