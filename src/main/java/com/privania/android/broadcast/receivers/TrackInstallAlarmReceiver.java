/*
 * Alarm receiver that does no work itself: each time its broadcast arrives, it starts the service
 * named by ScheduleHelper's track-install intent.
 */
package com.privania.android.broadcast.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privania.android.livescore.ScheduleHelper;

public class TrackInstallAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(ScheduleHelper.getTrackInstallIntent(context));

	}

}
