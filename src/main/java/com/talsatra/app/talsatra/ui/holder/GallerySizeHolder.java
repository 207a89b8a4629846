/*
 * Holds the size text view of one gallery size row, looked up once when the holder is created.
 */
package com.talsatra.app.talsatra.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;

public class GallerySizeHolder extends RecyclerView.ViewHolder {
    public TextView sizeText;

    public GallerySizeHolder(View itemView) {
        super(itemView);
        sizeText = itemView.findViewById(R.id.sizeTxt);
    }
}
