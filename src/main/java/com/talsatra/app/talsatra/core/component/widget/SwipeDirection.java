/*
 * CustomSwipeViewPager only checks whether a value is set; null means no limit.
 */
package com.talsatra.app.talsatra.core.component.widget;

/**
 * The way a CustomSwipeViewPager may be swiped: right lets the pages move only towards the page on
 * the right (a higher index).
 */
public enum SwipeDirection {
    right
}
