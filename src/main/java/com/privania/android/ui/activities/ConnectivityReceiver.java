/*
 * Connectivity broadcast receiver for a HostActivity; each broadcast is forwarded to the
 * activity's UI thread through ReceiverRunnable.
 */
package com.privania.android.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityReceiver extends BroadcastReceiver {
    final HostActivity activity;

    public ConnectivityReceiver(HostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive may run off the UI thread, so the work is posted to the UI thread, where the
        // network hooks can touch views.
        activity.runOnUiThread(new ReceiverRunnable(this));
    }
}
