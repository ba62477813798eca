/* Stand-in for Google Play Services' GooglePlayServicesUtil (not rebuilt): the services always answer SUCCESS. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Always false in this stub, whereas Play Services reports codes such as
	 * SERVICE_VERSION_UPDATE_REQUIRED as user-recoverable.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	public static String getErrorString(int errorCode) {
		switch (errorCode) {
			case ConnectionResult.SUCCESS:
				return "SUCCESS";
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
				return "SERVICE_VERSION_UPDATE_REQUIRED";
			default:
				return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
		}
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage(getErrorString(errorCode))
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
