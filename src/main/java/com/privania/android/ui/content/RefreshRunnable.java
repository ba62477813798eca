/*
 * Runs on the UI thread to redraw the owning event view's header on each timer tick.
 */
package com.privania.android.ui.content;

class RefreshRunnable implements Runnable {
    final RefreshTimerTask task;

    RefreshRunnable(RefreshTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.updateHeader();
    }
}
