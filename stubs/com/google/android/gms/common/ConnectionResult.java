/* Stand-in for Google Play Services' ConnectionResult (not rebuilt; the client stand-in never fails, so none has a resolution). */
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

	public boolean hasResolution() {
		return false;
	}

	public PendingIntent getResolution() {
		return null;
	}
}
