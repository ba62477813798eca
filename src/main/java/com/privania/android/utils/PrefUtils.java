package com.privania.android.utils;

import android.content.Context;

/** The settings store under the name some screens use: the same "privania_settings" values. */
public final class PrefUtils extends SettingsStore {

	private PrefUtils() {
	}

	public static String getString(Context context, String key, String def) {
		return getStringOrDefault(context, key, def);
	}

	public static String getString(Context context, String key) {
		return getStringOrDefault(context, key, null);
	}
}
