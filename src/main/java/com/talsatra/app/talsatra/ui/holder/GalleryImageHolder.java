/*
 * Keeps the image view and the placeholder view of one gallery row. Both are found once at
 * creation, so a recycled row is rebound without another lookup.
 */
package com.talsatra.app.talsatra.ui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;

public class GalleryImageHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public View placeholderView;

    public GalleryImageHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.galleryImg);
        placeholderView = itemView.findViewById(R.id.placeholderView);
    }
}
