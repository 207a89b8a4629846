/*
 * Draws one circle per adapter page, centred as a group, and redraws whenever the linked pager
 * selects a new page.
 */
package com.talsatra.app.talsatra.core.component.widget.pagerIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.talsatra.app.talsatra.R;

/**
 * A row of dots under a pager, one per page; the current page's dot is filled.
 */
public class ViewPagerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until this is called, or while the pager has no adapter, onDraw draws nothing.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) return;
        int count = viewPager.getAdapter().getCount();
        // The radius is a quarter of the height and centres are one height apart. For height 20,
        // width 200 and 3 pages: radius 5, step 20, first centre (200-40)/2=80, so the dots sit at
        // 80, 100 and 120.
        float radius = getHeight() / 4f, step = radius * 4;
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            // The colour is looked up for each dot; the current item's dot takes the selected
            // colour.
            paint.setColor(ContextCompat.getColor(getContext(), i == viewPager.getCurrentItem() ? R.color.indicator_selected : R.color.indicator_normal));
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
