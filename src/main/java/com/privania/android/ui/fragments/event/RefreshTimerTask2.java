/*
 * Timer task that, on each firing on the timer's background thread, posts a RefreshRunnable2 to
 * the activity's UI thread, so the fragment's countdown is only updated from the UI thread.
 */
package com.privania.android.ui.fragments.event;

import android.app.Activity;

import java.util.TimerTask;

class RefreshTimerTask2 extends TimerTask {

    final EventProfileFragment fragment;
    final Activity activity;

    RefreshTimerTask2(EventProfileFragment eventProfileFragment, Activity activity) {
        this.fragment = eventProfileFragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new RefreshRunnable2(this));
    }

}
