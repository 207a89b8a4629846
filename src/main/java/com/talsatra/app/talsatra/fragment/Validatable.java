package com.talsatra.app.talsatra.fragment;

/**
 * A screen that can use the back press itself, e.g. to close an open panel; MainActivity pops it only
 * when handleBackPress returns false.
 */
public interface Validatable {
    boolean handleBackPress();
}
