package com.privania.android.util;

import android.app.PendingIntent;
import android.os.Bundle;

import com.privania.android.Application;

/**
 * The older classes' notification calls, handed on to utils.NotificationHelper (the bundle keys
 * are the same: ticker, title, text, timestamp, number).
 */
public class NotificationHelper {

	public static void create(Bundle notification, PendingIntent pendingIntent) {
		com.privania.android.utils.NotificationHelper.getInstance(Application.getAppContext())
				.showNotification(notification, pendingIntent);
	}

	public static void cancelNotifications() {
		com.privania.android.utils.NotificationHelper.getInstance(Application.getAppContext()).cancelAll2();
	}
}
