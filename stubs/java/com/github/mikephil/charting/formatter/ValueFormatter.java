// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the library itself. Written from
// this app's calls in DashboardFragment; only the members called (and those the simple bar drawing
// in BarChart reads).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /** Label of an axis position; by default the formatted value. */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
