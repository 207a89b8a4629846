/*
 * Runs on the Timer's background thread once the delay has passed. It posts a CartCountUiTask to
 * the main looper, so updateCount always touches views on the UI thread.
 */
package com.talsatra.app.talsatra.cart.fragment;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

class CartCountTask extends TimerTask {

    /**
     * The fragment and the values that CartCountUiTask reads when it runs on the main thread.
     */
    final CartFragment fragment;
    final int itemId, count;

    CartCountTask(final CartFragment fragment, final int itemId, final int count) {
        this.fragment = fragment;
        this.itemId = itemId;
        this.count = count;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new CartCountUiTask(this));
    }
}
