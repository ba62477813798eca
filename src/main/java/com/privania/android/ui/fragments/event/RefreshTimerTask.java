/*
 * CommentaryFragment schedules this task. Each tick posts a RefreshRunnable to the captured
 * activity's UI thread, because java.util.Timer runs its tasks on a background thread.
 */
package com.privania.android.ui.fragments.event;

import android.app.Activity;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
    final CommentaryFragment owner;
    final Activity activity;

    RefreshTimerTask(final CommentaryFragment owner, final Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new RefreshRunnable(this));
    }
}
