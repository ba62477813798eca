/*
 * Sets up repeating wake-up alarms and builds explicit service intents for background syncing. The
 * two start methods register AlarmManager alarms that broadcast to receiver classes. Each alarm
 * first fires one minute from now, then repeats every 24 hours or every 6 hours. Stopping the
 * daily alarm builds an equal PendingIntent so the alarm manager can match and cancel it. The
 * intent builders target PrivaniaUpdateService, whose integer extras each select one task for that
 * service to queue.
 */
package com.privania.android.livescore;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.privania.android.broadcast.receivers.DailyUpdateAlarmReceiver;
import com.privania.android.broadcast.receivers.TrackInstallAlarmReceiver;
import com.privania.android.services.PrivaniaUpdateService;

public class ScheduleHelper {
	
	
	/**
	 * Milliseconds per minute, 60 * 1000 = 60000; the longer periods are built from it, e.g. DAY =
	 * 24 * 60 * 60000 = 86400000.
	 */
	private static final long MINUTE = 60 * 1000;

	// 24 hours
	private static final long DAY = 24 * 60 * MINUTE;
	
	// 6 hours
	private static final long HOURS_6 = 6 * 60 * MINUTE;

	
	
	
	public static final void startDailyUpdateTimer(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, DailyUpdateAlarmReceiver.class);
		// Request code 0 and no flags: stopDailyUpdateTimer must build the same receiver intent
		// with the same request code for cancel to find this alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		// start after 1 minutes
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MINUTE, DAY, pendingIntent);
	}
	
	
	/*
	 * ! STOP DAILY UPDATE TIMER
	 */
	public static final void stopDailyUpdateTimer(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, DailyUpdateAlarmReceiver.class);
		// Same component and request code as in startDailyUpdateTimer, so this PendingIntent
		// matches the registered alarm.
		PendingIntent senderPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.cancel(senderPendingIntent);
	}
	
	
	/*
	 * ! UPDATE FINISHED EVENTS
	 */
	public static final Intent getUpdateIntent(Context context) {
		Intent sync = new Intent();
		sync.setClass(context, PrivaniaUpdateService.class);
		// Each non-zero extra makes PrivaniaUpdateService queue one task and pass the value to it
		// through setOptions; absent keys read as 0 and add nothing.
		sync.putExtra("ufte_sync", 1);
		sync.putExtra("ufe_sync", 1);
		sync.putExtra("uft_sync", 1);
		// livescore event filter
		sync.putExtra("ue_filter", 2);
		sync.putExtra("ue_update", 1);
		// Track install is also queued by the daily update, so both intent builders include this
		// key.
		sync.putExtra("ut_install", 1);
		return sync;
	}
	
	
	
	
	/*
	 * ! START TRACK INSTALL TIMER
	 */
	public static final void startTrackInstallTimer(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, TrackInstallAlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		// start after 1 minutes
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MINUTE, HOURS_6, pendingIntent);
	}
	
	
	
	
	public static final Intent getTrackInstallIntent(Context context) {
		Intent sync = new Intent();
		sync.setClass(context, PrivaniaUpdateService.class);
		// Only two tasks are queued here; the service checks ue_clean_cache before ut_install, so
		// cache cleaning runs first.
		sync.putExtra("ut_install", 1);
		sync.putExtra("ue_clean_cache", 1);
		return sync;
	}
	
	
	
	
}
