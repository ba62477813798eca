package com.privania.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The app's settings, in the "privania_settings" file that the preference screens also use. Values
 * are read leniently: a number, boolean or numeric string stored under a key is converted to the
 * type asked for, so a key written by an older version or by the server in another type still reads.
 */
public class SettingsStore {

	protected SettingsStore() {
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("privania_settings", Context.MODE_PRIVATE);
	}

	private static Object get(Context context, String key) {
		return prefs(context).getAll().get(key);
	}

	public static boolean contains(Context context, String key) {
		return prefs(context).contains(key);
	}

	public static int getInt(Context context, String key, int def) {
		return (int) getLong(context, key, def);
	}

	public static long getLong(Context context, String key, long def) {
		Object v = get(context, key);
		try {
			return v instanceof Number ? ((Number) v).longValue() : v instanceof Boolean ? ((Boolean) v ? 1L : 0L) : v instanceof String ? Long.parseLong(((String) v).trim()) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static Long getLong2(Context context, String key, long def) {
		return getLong(context, key, def);
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		Object v = get(context, key);
		if (v instanceof Boolean) return (Boolean) v;
		if (v instanceof Number) return ((Number) v).intValue() != 0;
		if (v instanceof String) return "1".equals(v) || "true".equalsIgnoreCase((String) v);
		return def;
	}

	public static boolean getBoolean2(Context context, String key, boolean def) {
		return getBoolean(context, key, def);
	}

	public static String getStringOrDefault(Context context, String key, String def) {
		Object v = get(context, key);
		return v == null ? def : String.valueOf(v);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).apply();
	}

	/**
	 * Stores each value of the user's settings object under its key, keeping its JSON type; the
	 * flags, which SettingsSyncTask sends as "1"/"0", are stored as booleans for the preference screens.
	 */
	public static void loadFromJson(Context context, JSONObject settings) {
		SharedPreferences.Editor editor = prefs(context).edit();
		for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Object v = settings.opt(key);
			if (v instanceof Boolean) editor.putBoolean(key, (Boolean) v);
			else if (v instanceof Integer) editor.putInt(key, (Integer) v);
			else if (v instanceof Number) editor.putLong(key, ((Number) v).longValue());
			else if (v == null || v == JSONObject.NULL) editor.remove(key);
			else if ("1".equals(v) || "0".equals(v)) editor.putBoolean(key, "1".equals(v));
			else editor.putString(key, v.toString());
		}
		editor.apply();
	}
}
