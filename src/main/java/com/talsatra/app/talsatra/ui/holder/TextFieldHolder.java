/*
 * Holds the label and the editable input of one form-field row, both looked up once when the
 * holder is created.
 */
package com.talsatra.app.talsatra.ui.holder;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.R;

public class TextFieldHolder extends RecyclerView.ViewHolder {
    public TextView label;
    public EditText input;

    public TextFieldHolder(View itemView) {
        super(itemView);
        label = itemView.findViewById(R.id.labelTxt);
        input = itemView.findViewById(R.id.inputExt);
    }
}
