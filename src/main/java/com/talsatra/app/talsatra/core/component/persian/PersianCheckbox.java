/*
 * Gives XML-inflated checkboxes the shared Persian typeface once the CheckBox constructor has
 * applied the XML attributes.
 */
package com.talsatra.app.talsatra.core.component.persian;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox in the app's Persian font. It keeps the weight of the style it was given (bold stays bold).
 */
public class PersianCheckbox extends CheckBox {

    public PersianCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersianFont();
    }

    private void setPersianFont() {
        // Passing the current style keeps any bold or italic from the attributes; a null typeface
        // gives normal.
        setTypeface(PersianFont.get(getContext()), getTypeface() == null ? 0 : getTypeface().getStyle());
    }
}
