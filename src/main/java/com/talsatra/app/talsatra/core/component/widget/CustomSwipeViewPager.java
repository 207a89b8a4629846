/*
 * Filters touch events before the ViewPager sees them. A blocked move is neither handled nor
 * intercepted, so the pager stays where it is. The finger's x at touch-down is kept and compared
 * with each later move.
 */
package com.talsatra.app.talsatra.core.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swipes can be limited to one direction; with none set it swipes both ways.
 */
public class CustomSwipeViewPager extends ViewPager {
    private SwipeDirection direction;
    private float initialX;

    public CustomSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowedSwipeDirection(SwipeDirection direction) {
        this.direction = direction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isSwipeAllowed(event) && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSwipeAllowed(event) && super.onInterceptTouchEvent(event);
    }

    private boolean isSwipeAllowed(MotionEvent event) {
        if (direction == null) return true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            initialX = event.getX();
            return true;
        }
        // Moving the finger left brings the page on the right.
        return event.getAction() != MotionEvent.ACTION_MOVE || event.getX() - initialX < 0;
    }
}
