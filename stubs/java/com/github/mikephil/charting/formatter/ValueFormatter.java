// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the library itself. Written from
// this app's calls in DashboardFragment; only the members called (and those the simple bar drawing
// in BarChart reads).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * getAxisLabel is abstract here; the library's has a default body.
 */
public abstract class ValueFormatter {

    /** Label of an axis position. */
    public abstract String getAxisLabel(float value, AxisBase axis);
}
