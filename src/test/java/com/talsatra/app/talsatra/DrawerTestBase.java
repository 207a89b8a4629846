/*
 * Drives the main screen's right-hand drawer and top-screen form fields for the tests that extend
 * this class. openDrawer clicks the toolbar menu button, then slide pumps the main looper in 16 ms
 * steps and calls computeScroll after each step until the drawer reaches the wanted state. tapRow
 * opens the drawer only when it is closed, clicks the row, then waits for the drawer to close.
 */
package com.talsatra.app.talsatra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;

/** The app as the user drives it: the drawer, its rows and the form fields of the top screen. */
public abstract class DrawerTestBase extends ShopTestBase {

    /** Taps the toolbar's menu button and lets the drawer slide open. */
    protected void openDrawer() {
        activity.findViewById(R.id.activity_main_toolbar_img_menu).performClick();
        slide(true);
    }

    /** Robolectric never draws, so the drawer is moved frame by frame until it is open or closed. */
    private void slide(boolean open) {
        DrawerLayout drawer = activity.findViewById(R.id.activity_main_drawer);
        // The loop is capped at 100 steps, about 1.6 seconds of looper time, so a drawer that
        // never settles ends the loop instead of hanging. The caller is not told; a later
        // assertion fails instead.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(Gravity.RIGHT) != open; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    protected boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected void tapRow(int id) {
        // The row must be on an open drawer to be clicked, so the drawer is opened only when
        // needed. slide(false) afterwards waits, under the same cap, for the drawer to close
        // before the test looks at the new screen.
        if (!((DrawerLayout) activity.findViewById(R.id.activity_main_drawer)).isDrawerOpen(Gravity.RIGHT)) openDrawer();
        activity.findViewById(id).performClick();
        slide(false);
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }
}
