/*
 * Timer task that, on each tick on its timer thread, posts a header refresh to the activity's UI
 * thread.
 */
package com.privania.android.ui.content;

import android.app.Activity;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
    final EventContentView owner;

    RefreshTimerTask(EventContentView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((Activity)owner.context).runOnUiThread(new RefreshRunnable(this));
    }
}
