package com.privania.android.broadcast.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privania.android.GCMPrivania;
import com.privania.android.PrivaniaSession;
import com.privania.android.livescore.ScheduleHelper;

/**
 * 
 * Handles App update.
 * 
 * (Note: this is different from 'onBootCompleted', this one means the package
 * has been updated)
 * 
 * Re-registers with GCM and restarts the daily update timer.
 * 
 * */
public class PackageReplacedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (PrivaniaSession.getInstance().isAuth()) {
			// Unregistering before registering again makes the app get a fresh GCM registration
			// after the update.
			GCMPrivania.unregisterGCM(context);
			GCMPrivania.registerGCM(context);
			ScheduleHelper.startDailyUpdateTimer(context);
		}

	}
}
