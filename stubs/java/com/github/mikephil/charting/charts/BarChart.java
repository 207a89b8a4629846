// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the library itself. Written from
// this app's calls in DashboardFragment: a View that keeps what it is given and draws plain bars
// with the x-axis labels under them; no axes lines, legend, zoom or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private BarData data;
    private boolean fitBars;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * The description is stored but never drawn, whereas MPAndroidChart draws its text in a corner
     * of the chart.
     */
    public void setDescription(Description description) {
        this.description = description;
    }

    /**
     * Stored but ignored while drawing; MPAndroidChart widens the x range by half a bar width on
     * each side when this is on.
     */
    public void setFitBars(boolean fitBars) {
        this.fitBars = fitBars;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        // One slot per x position from 0 to the largest x; bar heights relative to the largest y.
        int slots = 0;
        float maxY = 0f;
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                slots = Math.max(slots, (int) entry.getX() + 1);
                maxY = Math.max(maxY, entry.getY());
            }
        }
        if (slots == 0) {
            return;
        }
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, xAxis.getTextSize(), getResources().getDisplayMetrics());
        float slot = getWidth() / (float) slots;
        float bottom = getHeight() - textSize * 1.5f;
        paint.setTextSize(textSize);
        paint.setTypeface(xAxis.getTypeface());
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = entry.getX() * slot;
                float top = maxY > 0 ? bottom - bottom * entry.getY() / maxY : bottom;
                paint.setColor(set.getColor(i));
                canvas.drawRect(left + slot * 0.15f, top, left + slot * 0.85f, bottom, paint);
                String label = xAxis.getValueFormatter() != null
                        ? xAxis.getValueFormatter().getAxisLabel(entry.getX(), xAxis) : String.valueOf(entry.getX());
                paint.setColor(Color.DKGRAY);
                canvas.drawText(label, left + slot / 2, getHeight() - textSize * 0.3f, paint);
            }
        }
    }
}
