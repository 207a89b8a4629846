/*
 * Reuses ImageAdapter's thumbnail row and fills in the tap action. The tapped path is turned into
 * a full URL on the file host and shown in an ImageDialog.
 */
package com.talsatra.app.talsatra.ui.adapter;

import android.content.Context;

import com.talsatra.app.talsatra.config.ApiConstants;
import com.talsatra.app.talsatra.ui.dialog.ImageDialog;
import com.talsatra.app.talsatra.view.activity.MainActivity;

import java.util.List;

/**
 * The gallery images chosen for an order item; a tap shows one full screen.
 */
public class GalleryAdapter extends ImageAdapter {

    public GalleryAdapter(final Context context, List<String> galleries) {
        // ImageAdapter hands back only the stored path, so the host is prefixed here again.
        super(context, galleries, new ImageClickListener() {
            @Override
            public void onImageClick(String url) {
                ImageDialog dialog = new ImageDialog();
                dialog.setImageUrl(ApiConstants.FILE_HOST + url);
                // The context must be a MainActivity, because its fragment manager hosts the
                // dialog.
                dialog.show(((MainActivity) context).getSupportFragmentManager(), "dialog_image_full_screen");
            }
        });
    }
}
