/*
 * Shows a full-screen dialog built in code around one ImageView. The URL must be set through
 * setImageUrl before the dialog is created, and Picasso loads the picture into the view in the
 * background.
 */
package com.talsatra.app.talsatra.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

/**
 * Shows one image by its full URL over the whole screen; a tap closes it.
 */
public class ImageDialog extends DialogFragment {
    /**
     * Read only in onCreateDialog, so it must be set before the dialog is shown.
     */
    private String imageUrl;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(requireContext());
        // FIT_CENTER scales the picture so all of it fits inside the screen, keeping its
        // proportions.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setContentView(imageView);
        Picasso.get().load(imageUrl).into(imageView);
        return dialog;
    }
}
