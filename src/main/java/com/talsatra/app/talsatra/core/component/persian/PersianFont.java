/*
 * Loads the typeface from the application's assets on the first call, then returns that same
 * cached object on every later call, for all Persian widgets.
 */
package com.talsatra.app.talsatra.core.component.persian;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's Persian font (assets/IRANSansMobile.ttf), loaded once for all Persian widgets.
 */
class PersianFont {
    private static Typeface typeface;

    static Typeface get(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "IRANSansMobile.ttf");
        }
        return typeface;
    }
}
