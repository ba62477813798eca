/*
 * Static shortcuts for older screens, each passing its arguments straight to an AppUtils method,
 * apart from one JSON presence check.
 */
package com.privania.android.util;

import android.content.Context;

import com.google.gson.JsonObject;
import com.privania.android.utils.AppUtils;

/** The older screens' helpers: each hands on to {@link AppUtils}, which does the same job. */
public final class Helpers {

	private Helpers() {
	}

	public static int getUnixTime() {
		return AppUtils.currentTimeSeconds();
	}

	public static String SHA1(String source) {
		return AppUtils.sha1(source);
	}

	public static String getUserCountry() {
		// Passes a null context, so AppUtils decides the country without one.
		return AppUtils.getCountryCode(null);
	}

	public static String getCountryCode(Context context) {
		return AppUtils.getCountryCode(context);
	}

	public static String getAndroidLanguage() {
		return AppUtils.getGooglePlayLanguage();
	}

	/**
	 * True only when the key is present and its value is not JSON null.
	 */
	public static boolean isParamExists(JsonObject object, String key) {
		return object.has(key) && !object.get(key).isJsonNull();
	}

	public static String datetimeFormat(int formatRes, long timestampSeconds) {
		return AppUtils.formatDate(formatRes, timestampSeconds);
	}

	public static int getUserTimeFormat() {
		return AppUtils.getTimeFormatResId();
	}

	public static String getShortEventStatus(String statusType, int statusDesc, long timestampSeconds, boolean forceDate, int h1StartedTs, int h2StartedTs) {
		return AppUtils.getMatchStatusText(statusType, statusDesc, timestampSeconds, forceDate, h1StartedTs, h2StartedTs, false);
	}

	/**
	 * The short form with forceDate false and both half-start timestamps set to 0.
	 */
	public static String getEventStatus(String statusType, int statusDesc, long timestampSeconds) {
		return AppUtils.getMatchStatusText(statusType, statusDesc, timestampSeconds, false, 0, 0, false);
	}
}
