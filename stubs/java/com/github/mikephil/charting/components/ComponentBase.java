// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the library itself. Written from
// this app's calls in DashboardFragment; only the members called (and those the simple bar drawing
// in BarChart reads).
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {

    private float textSize = 10f;
    private Typeface typeface;
    private float yOffset;

    /** Size in dp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * Stored but never read; the library shifts the component by this offset.
     */
    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }
}
