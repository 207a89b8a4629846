/*
 * Runs on the main thread and sends the delayed task's item id and count to updateCount.
 */
package com.talsatra.app.talsatra.cart.fragment;

class CartCountUiTask implements Runnable {

    final CartCountTask task;

    CartCountUiTask(final CartCountTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.updateCount(task.itemId, task.count);
    }
}
