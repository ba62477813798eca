package com.privania.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Keeps JSON objects by key for a given number of seconds. */
public final class PrivaniaCache {

	private PrivaniaCache() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("privania_cache", Context.MODE_PRIVATE);
	}

	public static void save(Context context, String key, int maxAgeSeconds, JsonObject data) {
		prefs(context).edit().putString(key, data.toString())
				.putLong(key + "#exp", System.currentTimeMillis() + maxAgeSeconds * 1000L).apply();
	}

	/** @return the object saved under the key, or null when there is none or it is older than its age. */
	public static JsonObject load(Context context, String key) {
		SharedPreferences prefs = prefs(context);
		String data = prefs.getString(key, null);
		if (data == null || prefs.getLong(key + "#exp", 0) < System.currentTimeMillis()) {
			return null;
		}
		return JsonParser.parseString(data).getAsJsonObject();
	}
}
