// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the library itself. Written from
// this app's calls in DashboardFragment; only the members called (and those the simple bar drawing
// in BarChart reads).
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Arrays;
import java.util.List;

public class BarData {

    private final List<BarDataSet> dataSets;
    private ValueFormatter valueFormatter;
    private Typeface valueTypeface;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    /**
     * Stored but never read; this stub draws no values above the bars, which the library formats
     * with it.
     */
    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }
}
