/*
 * Caches the check box and title views of one list row. They are looked up once when the holder is
 * created, so binding a recycled row needs no further findViewById.
 */
package com.talsatra.app.talsatra.ui.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;

public class CheckBoxHolder extends RecyclerView.ViewHolder {
    public CheckBox checkBox;
    public TextView title;

    public CheckBoxHolder(View itemView) {
        super(itemView);
        checkBox = itemView.findViewById(R.id.checkBox);
        title = itemView.findViewById(R.id.titleTxt);
    }
}
