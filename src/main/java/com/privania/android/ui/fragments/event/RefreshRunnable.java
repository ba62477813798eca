/*
 * Runs on the UI thread for each timer tick and asks the CommentaryFragment held by its
 * RefreshTimerTask to refresh its content.
 */
package com.privania.android.ui.fragments.event;

import android.util.Log;

class RefreshRunnable implements Runnable {

    final RefreshTimerTask task;

    RefreshRunnable(final RefreshTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Log.i("PRIVANIA", "timer hit");
        task.owner.refreshContent();
    }
}
