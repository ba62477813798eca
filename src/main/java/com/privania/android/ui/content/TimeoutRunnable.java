/*
 * Calls the loading screen's onTimeout on the UI thread.
 */
package com.privania.android.ui.content;

class TimeoutRunnable implements Runnable {

	final LoadTimeoutTask task;

	TimeoutRunnable(LoadTimeoutTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.loadingScreen.onTimeout();
	}

}
