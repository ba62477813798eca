/*
 * Shows a loading state and, if it is still shown after five seconds, replaces it with an error
 * whose string resource comes from the err_loadfail extra. onStart starts a Timer that fires
 * LoadTimeoutTask, which switches to the UI thread to call onTimeout. onDestroy and clearContent
 * cancel the timer.
 */
package com.privania.android.ui.content;

import android.content.Context;
import android.os.Bundle;

import com.privania.android.R;

import java.util.Timer;

public class LoadingScreen extends ContentView {

    private int errorCode;
    private Timer timer;

    public LoadingScreen(Context context) {
        super(context);
        setContentType(ContentType.LOADING);
    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);
        errorCode = getIntExtra("err_loadfail", R.string.error_unknown);
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        outState.putInt("err_loadfail", errorCode);
    }

    @Override
    public void onStart() {
        super.onStart();
        startTimeout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimeout();
    }

    @Override
    public void clearContent() {
        super.clearContent();
        cancelTimeout();
    }

    private void startTimeout() {
        // The null check stops repeated onStart calls from scheduling a second timeout.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new LoadTimeoutTask(this), 5000L);
        }
    }

    private void cancelTimeout() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    final void onTimeout() {
        showError(errorCode);
        cancelTimeout();
    }
}
