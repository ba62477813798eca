/*
 * For an authenticated session, restarts the daily update timer whenever a connectivity broadcast
 * shows an active, connected network; other actions and lost connections leave the timer alone.
 */
package com.privania.android.broadcast.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.privania.android.PrivaniaSession;
import com.privania.android.livescore.ScheduleHelper;

public class NetworkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		if (PrivaniaSession.getInstance().isAuth()) {

			String action = intent.getAction();
			if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
				return;

			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo gives null when no network is active, and the check below
			// treats that case as offline.
			NetworkInfo netInfo = cm.getActiveNetworkInfo();

			if (netInfo != null && netInfo.isConnected()) {
				online(context);
			} else {
				offline(context);
			}

		}

	}

	private void online(final Context context) {
		ScheduleHelper.startDailyUpdateTimer(context);
	}

	private void offline(final Context context) {
	}

}
