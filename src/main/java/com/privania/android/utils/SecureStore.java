/*
 * Static reads and writes on a private SharedPreferences file, "privania_secure", which is
 * separate from the "privania_settings" file. Unlike SettingsStore, reads are typed: a key stored
 * with a different type raises ClassCastException from SharedPreferences instead of being
 * converted.
 */
package com.privania.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Session and signing values, kept apart from the settings in their own private file. */
public final class SecureStore {

	private SecureStore() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("privania_secure", Context.MODE_PRIVATE);
	}

	public static String getString3(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static void putString(Context context, String key, String value) {
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// read right after this call already sees the new value.
		prefs(context).edit().putString(key, value).apply();
	}

	public static void putString2(Context context, String key, String value) {
		// Same write as putString under a second name.
		putString(context, key, value);
	}

	public static int getInt(Context context, String key, int def) {
		return prefs(context).getInt(key, def);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static void remove2(Context context, String key) {
		prefs(context).edit().remove(key).apply();
	}
}
