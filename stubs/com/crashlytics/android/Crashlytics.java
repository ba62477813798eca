/* Stand-in for Crashlytics (crash reporting, not rebuilt): keys and exceptions go to the log only. */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	private static final String TAG = "Crashlytics";

	public static void start(Context context) {
	}

	public static void setString(String key, String value) {
	}

	public static void logException(Throwable throwable) {
		Log.w(TAG, "logException", throwable);
	}
}
