/*
 * Schedules or cancels a one-shot RTC_WAKEUP alarm that fires NewsNotificationAlarmReceiver. Both
 * methods build the same broadcast PendingIntent, with request code 0 and the same intent, so a
 * cancel matches an alarm set earlier, and a new set replaces it. The delay comes from stored
 * preferences: the last news notification time, the chosen interval and an on/off switch.
 */
package com.privania.android.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.privania.android.PrivaniaPreferences;
import com.privania.android.broadcast.receivers.NewsNotificationAlarmReceiver;

public class NotificationScheduleHelper {

	private NotificationScheduleHelper() {
	}

	/**
	 * Failures while cancelling are swallowed, so this can be called whether or not an alarm
	 * exists.
	 */
	public static final void clearNewsNotificationAlarm(Context context) {
		try {
			AlarmManager syncAlarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context,
					NewsNotificationAlarmReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					intent, 0);
			syncAlarmManager.cancel(pendingIntent);
		} catch (Exception e) {
		}
	}

	public static final void startNewsNotificationAlarm(Context context) {
		AlarmManager syncAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NewsNotificationAlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent
				.getBroadcast(context, 0, intent, 0);

		long triggerAtMillis = getTriggerAtMillis(context);

		// A negative result means news notifications are off, so any pending alarm is cancelled
		// instead of set.
		if (triggerAtMillis >= 0) {
			syncAlarmManager
					.set(AlarmManager.RTC_WAKEUP,
							System.currentTimeMillis() + triggerAtMillis,
							pendingIntent);
		} else {
			try {
				syncAlarmManager.cancel(pendingIntent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns -1 when the interval is negative or the switch is off, 5 minutes for interval 0,
	 * else the time left until last notification plus interval, never below 0. Example: last sent
	 * 20 minutes ago with a 60-minute interval gives 40 minutes; with no stored time, 0 is used
	 * and the result clamps to 0, firing at once. The interval preference must parse as a base-10
	 * long, or Long.parseLong throws NumberFormatException.
	 */
	private static final long getTriggerAtMillis(Context context) {

		Long currentTime = System.currentTimeMillis();
		Long lastNotification = PrivaniaPreferences.getLong(context,
				"pref_last_news_notify", 0L);
		Long notificationDelay = Long.parseLong(PrivaniaPreferences.getString(
				context, "notify_news",
				String.valueOf(AlarmManager.INTERVAL_HOUR)), 10);
		boolean notify = PrivaniaPreferences.getBoolean(context,
				"notify_nw", true);

		if (notificationDelay < 0 || !notify) {
			return -1;
		} else if (notificationDelay == 0) {
			return 5 * 60 * 1000;
		} else {

			Long triggerAtMillis = lastNotification + notificationDelay
					- currentTime;

			return triggerAtMillis = Math.max(triggerAtMillis, 0L);
		}
	}

}
