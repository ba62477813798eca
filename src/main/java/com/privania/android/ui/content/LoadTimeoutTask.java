/*
 * Runs on the Timer's background thread and posts TimeoutRunnable to the UI thread, so the
 * screen's context must be an Activity.
 */
package com.privania.android.ui.content;

import android.app.Activity;

import java.util.TimerTask;

class LoadTimeoutTask extends TimerTask {

	final LoadingScreen loadingScreen;

	LoadTimeoutTask(LoadingScreen loadingScreen) {
		super();
		this.loadingScreen = loadingScreen;
	}

	@Override
	public void run() {
		((Activity) loadingScreen.context).runOnUiThread(new TimeoutRunnable(this));
	}

}
