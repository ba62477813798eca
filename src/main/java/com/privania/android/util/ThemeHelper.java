/*
 * Wraps a context and answers theme questions through SettingsStore, utils.ThemeHelper and the
 * current theme's attributes.
 */
package com.privania.android.util;

import android.content.Context;
import android.util.TypedValue;

import com.privania.android.R;
import com.privania.android.utils.SettingsStore;

/** The older screens' theme helper, bound to a context; the themes are those of utils.ThemeHelper. */
public class ThemeHelper {

	private final Context mContext;

	public ThemeHelper(Context context) {
		mContext = context;
	}

	public int getCurrentTheme() {
		// Read through SettingsStore, so a number, boolean or numeric string stored under the key
		// still yields an int.
		return SettingsStore.getInt(mContext, "pref_theme_id", -26624);
	}

	public boolean isNightModeEnabled() {
		return com.privania.android.utils.ThemeHelper.isNightMode(mContext);
	}

	public int getThemeResourceId(boolean preHoneycomb) {
		return com.privania.android.utils.ThemeHelper.getThemeStyle(mContext);
	}

	public int getSelectableBackgroundResourceId() {
		TypedValue value = new TypedValue();
		// The true flag resolves references, so the value holds the drawable resource that the
		// current theme assigns to selectableItemBackground.
		mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
		return value.resourceId;
	}

	public int getTransparentColorResourceId() {
		return R.color.transparent;
	}
}
