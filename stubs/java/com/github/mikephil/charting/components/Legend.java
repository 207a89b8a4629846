// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the library itself. Written from
// this app's calls in DashboardFragment; only the members called (and those the simple bar drawing
// in BarChart reads).
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class Legend extends ComponentBase {

    private List<LegendEntry> customEntries = new ArrayList<>();

    /** Replaces the legend computed from the data with these entries. */
    public void setCustom(List<LegendEntry> entries) {
        // Entries are kept but never drawn; the library draws them as the legend.
        customEntries = entries;
    }
}
