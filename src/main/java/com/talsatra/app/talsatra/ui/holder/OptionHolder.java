/*
 * Holds the label and value text views of one option row. Both are found once, so binding a
 * recycled row skips the view lookup.
 */
package com.talsatra.app.talsatra.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;

public class OptionHolder extends RecyclerView.ViewHolder {
    public TextView labelView;
    public TextView valueView;

    public OptionHolder(View itemView) {
        super(itemView);
        labelView = itemView.findViewById(R.id.labelTxt);
        valueView = itemView.findViewById(R.id.valueTxt);
    }
}
