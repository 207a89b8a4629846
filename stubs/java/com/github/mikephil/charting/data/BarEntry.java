// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the library itself. Written from
// this app's calls in DashboardFragment; only the members called (and those the simple bar drawing
// in BarChart reads).
package com.github.mikephil.charting.data;

public class BarEntry {

    private final float x;
    private final float y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
