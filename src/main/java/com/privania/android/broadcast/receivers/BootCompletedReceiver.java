package com.privania.android.broadcast.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privania.android.PrivaniaSession;
import com.privania.android.livescore.ScheduleHelper;

/**
 * 
 * Handles device BOOT completed broadcast.
 * 
 * Used to re-create an alarm the has been disabled on restart.
 * 
 * */
public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Only a logged-in session re-arms the daily update timer, since the alarm was cleared by
		// the reboot.
		if (PrivaniaSession.getInstance().isAuth()) {
			ScheduleHelper.startDailyUpdateTimer(context);
		}

	}
}
