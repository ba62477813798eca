/*
 * Starts NewsNotificationService each time its alarm broadcast arrives, unless the user has turned
 * news notifications off.
 */
package com.privania.android.broadcast.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privania.android.PrivaniaPreferences;
import com.privania.android.services.NewsNotificationService;

public class NewsNotificationAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		// An unset notify_nw key counts as enabled, so the service keeps starting until the
		// preference is stored as false.
		boolean newsNotification = PrivaniaPreferences.getBoolean(context, "notify_nw", true);

		if (newsNotification) {
			Intent sync = new Intent();
			sync.setClass(context, NewsNotificationService.class);
			context.startService(sync);
		}
	}

}
