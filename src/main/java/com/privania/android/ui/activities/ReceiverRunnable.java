/*
 * Runnable that calls applyNetworkState on the activity owned by its ConnectivityReceiver.
 */
package com.privania.android.ui.activities;

class ReceiverRunnable implements Runnable {
    final ConnectivityReceiver receiver;

    ReceiverRunnable(ConnectivityReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.applyNetworkState();
    }
}
