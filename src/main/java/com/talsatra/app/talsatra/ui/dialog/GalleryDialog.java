/*
 * Shows a GalleryItem's choices in a three-column grid. Once one is tapped, it is recorded as the
 * item's only image, the dialog closes, the item is reported through the ResultCallback and the
 * image opens full screen in an ImageDialog. setItem, setCallback and setParentManager must all be
 * called before showing: the item is read while the dialog is built, the other two only after a
 * pick. The preview goes on the parent manager because this dialog is already dismissed by then.
 */
package com.talsatra.app.talsatra.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.adapter.GalleryImageAdapter;
import com.talsatra.app.talsatra.common.callback.ResultCallback;
import com.talsatra.app.talsatra.config.ApiConstants;
import com.talsatra.app.talsatra.model.ApiResponse;
import com.talsatra.app.talsatra.model.GalleryImage;
import com.talsatra.app.talsatra.model.GalleryItem;

import java.util.ArrayList;

/**
 * Lets the customer pick an image of a product's gallery. The pick becomes the gallery's images,
 * the callback gets the gallery as data, and the picked image is then shown full screen on the
 * parent's manager (this dialog is gone by then).
 */
public class GalleryDialog extends DialogFragment {
    private ResultCallback callback;
    private FragmentManager parentManager;
    private GalleryItem item;

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setParentManager(FragmentManager parentManager) {
        this.parentManager = parentManager;
    }

    public void setItem(GalleryItem item) {
        this.item = item;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RecyclerView recycler = new RecyclerView(requireContext());
        recycler.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        recycler.setAdapter(new GalleryImageAdapter(item.choices, new GalleryImageAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(int position) {
                // The position indexes item.choices, the same list the grid adapter shows.
                onImagePicked(item.choices.get(position));
            }
        }));
        return new AlertDialog.Builder(requireContext())
                .setTitle(item.title)
                .setView(recycler)
                .create();
    }

    private void onImagePicked(GalleryImage image) {
        // A fresh one-element list replaces any earlier images, so picking again keeps only the
        // latest choice.
        item.images = new ArrayList<>();
        item.images.add(image);
        dismiss();
        ApiResponse response = new ApiResponse();
        response.success = true;
        response.data = item;
        callback.onSuccess(response);
        ImageDialog preview = new ImageDialog();
        // The address is FILE_HOST followed directly by the image path, with nothing inserted
        // between them.
        preview.setImageUrl(ApiConstants.FILE_HOST + image.path);
        preview.show(parentManager, "dialog_image_full_screen");
    }
}
