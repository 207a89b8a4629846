/*
 * Sets the shared Persian typeface after each TextView constructor, including the one that takes a
 * style resource, and keeps the style's bold or italic.
 */
package com.talsatra.app.talsatra.core.component.persian;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's Persian font. It keeps the weight of the style it was given (bold stays bold).
 */
public class PersianTextView extends TextView {

    public PersianTextView(Context context) {
        super(context);
        setPersianFont();
    }

    public PersianTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersianFont();
    }

    /** defStyle is a style resource (R.style.x), applied as the view's default style. */
    public PersianTextView(Context context, AttributeSet attrs, int defStyle) {
        // defStyleAttr is 0, so no theme attribute supplies defaults and only the given style
        // resource does. This four-argument super constructor needs API 21.
        super(context, attrs, 0, defStyle);
        setPersianFont();
    }

    private void setPersianFont() {
        setTypeface(PersianFont.get(getContext()), getTypeface() == null ? 0 : getTypeface().getStyle());
    }
}
