/*
 * Preference screen whose headers come from R.xml.setting_headers. A toolbar is inflated and
 * inserted at the top of the list's root layout, and setToolbarTitle lets other code change its
 * title.
 */
package com.privania.android.ui.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.utils.ThemeHelper;
import com.privania.android.utils.SettingsStore;

import java.util.List;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the window being created.
		setTheme(ThemeHelper.getThemeStyle(this));
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null)
			Privania.getAnalytics().trackScreen(this, "Settings");

		getListView().setSelector(R.drawable.list_selector_holo_light);

		// Toolbar hozzáadása
		try {
			// Walks three parents up from the list to reach a root LinearLayout. If the layout
			// differs, the exception is swallowed and the screen has no toolbar, which
			// setToolbarTitle handles by doing nothing.
			LinearLayout root = (LinearLayout) findViewById(android.R.id.list)
					.getParent().getParent().getParent();
			toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar, root, false);
			root.addView(toolbar, 0);
			toolbar.setTitle(R.string.default_label_settings);
		} catch (Exception ignored) { }

		// sync_cfg_thm is cleared only on a fresh open, not on re-creation.
		if (savedInstanceState == null)
			SettingsStore.putBoolean(this, "sync_cfg_thm", false);
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.setting_headers, target);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return true;
	}

	public void setToolbarTitle(int stringResId) {
		if (toolbar != null)
			toolbar.setTitle(stringResId);
	}
}
