/*
 * Builds and posts notifications from a Bundle of fields, throttled so that two are never posted
 * within five seconds of each other. One shared instance keeps the first context it was given and
 * falls back to the application context when that is null. showNotification reads its fields from
 * the bundle, falls back to stored settings for sound and vibration, and records the post time
 * that shouldNotify checks on the next call.
 */
package com.privania.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.utils.SettingsStore;

/**
 * Helper class to show/clear notifications.
 */


public class NotificationHelper {

	private final Context context;

	/**
	 * Created on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static NotificationHelper instance;

	private NotificationHelper(Context context) {
		this.context = context;
	}

	public static NotificationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationHelper(context);
		}
		return instance;
	}


	private Context getContext() {
		return this.context != null ? this.context : Privania.getAppContext();
	}

	//Cancel all notifications
	public void cancelAll2() {
		getNotificationManager().cancelAll();
	}

	//Builds and shows the notification described by the bundle
	public final void showNotification(Bundle data, PendingIntent pi) {
		// Skip if the last notification was shown only moments ago
		if (!shouldNotify(getContext())) {

			return;
		}

		final NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(getContext());

		mNotifyBuilder.setAutoCancel(true);
		// Missing bundle keys give null texts and 0 for timestamp and number, because those are
		// the Bundle getters' defaults.
		mNotifyBuilder.setTicker(data.getCharSequence("ticker"));
		mNotifyBuilder.setContentTitle(data.getCharSequence("title"));
		mNotifyBuilder.setContentText(data.getCharSequence("text"));
		mNotifyBuilder.setWhen(data.getLong("timestamp"));
		mNotifyBuilder.setNumber(data.getInt("number"));
		mNotifyBuilder.setSmallIcon(R.drawable.ic_stat_notify_privania);
		mNotifyBuilder.setContentIntent(pi);

		final String customSound = data.getString("notify_sound");
		final boolean vibrate = data.getBoolean("notify_vibrate",
				SettingsStore.getBoolean(getContext(), "notify_vibrate", false));
		// A sound in the bundle wins over the notify_sound setting; null from both means the
		// system default sound is used.
		final String sound = customSound == null ?
				SettingsStore.getStringOrDefault(getContext(), "notify_sound", null) : customSound;
				int defaults = 0;
				// Three cases: a non-empty value is played as a URI, an empty string means sound
				// is off and adds nothing, and null adds DEFAULT_SOUND.
				if (!TextUtils.isEmpty(sound)) {
					mNotifyBuilder.setSound(Uri.parse(sound));
				} else if ("".equals(sound))
				// Sound preference is disabled.
					;
				else {
					defaults |= Notification.DEFAULT_SOUND;
				}

				if (vibrate) {
					defaults |= Notification.DEFAULT_VIBRATE;
				}
				// setDefaults is called only if a flag was set, so a silent, non-vibrating
				// notification keeps the builder's own defaults.
				if (defaults > 0) {
					mNotifyBuilder.setDefaults(defaults);
				}
				// The time is recorded before posting, so shouldNotify measures the next five
				// seconds from this moment.
				SettingsStore.putLong(getContext(), "last_notify_time", System.currentTimeMillis());
				final NotificationManagerCompat mNotifyManager = NotificationManagerCompat.from(getContext());
				// Notifications share id 0 unless the bundle gives notify_id, and a repeated id
				// replaces the earlier notification.
				mNotifyManager.notify(data.getInt("notify_id", 0), mNotifyBuilder.build());
	}


	//Prevents showing notifications in quick succession
	private boolean shouldNotify(final Context context) {
		// With no stored time, the default 0 lets the first notification pass. Calls exactly 5000
		// ms apart are still blocked.
		final long lastNotifyMs = SettingsStore.getLong(context, "last_notify_time", 0);
		final long now = System.currentTimeMillis();

		// Don't spam notifications to the user
		return (now - lastNotifyMs) > 5000;
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}

}
