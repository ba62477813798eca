/*
 * Runnable that RefreshTimerTask2 posts to the UI thread; it makes the task's event profile
 * fragment update its countdown.
 */
package com.privania.android.ui.fragments.event;

class RefreshRunnable2 implements Runnable {

    final RefreshTimerTask2 task;

    RefreshRunnable2(RefreshTimerTask2 refreshTask) {
        task = refreshTask;
    }

    @Override
    public void run() {
        task.fragment.updateCountdown();
    }

}
