/*
 * Robolectric test of the theme colour and night-mode settings. It checks that choosing a colour
 * in the settings screen re-themes the screen, that night mode gives the dark variant of that
 * colour and flags the settings for syncing, and that the next main screen sends both values to
 * the server's connect endpoint.
 */
package com.privania.android.ui.fragments.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.privania.android.testing.AppTesting.runUntil;
import static com.privania.android.testing.AppTesting.server;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceScreen;
import android.widget.GridView;
import android.widget.ListView;

import com.privania.android.R;
import com.privania.android.SessionManager;
import com.privania.android.testing.AppTesting;
import com.privania.android.ui.activities.SettingsActivity;
import com.privania.android.ui.activities.phone.MainActivityPhone;
import com.privania.android.ui.preferences.ColorPickerDialog;
import com.privania.android.utils.PrefUtils;
import com.privania.android.utils.SettingsStore;
import com.privania.android.utils.ThemeHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	@After
	public void reset() {
		AppTesting.reset();
	}

	@Test
	public void nightModeAndColourApplyAndReachServer() {
		AppTesting.connect();
		// Before any choice, the app's theme is the orange default.
		assertEquals(R.style.Theme_Privania_Orange, ThemeHelper.getThemeStyle(RuntimeEnvironment.getApplication()));

		// the headers screen, as the drawer opens it; "General" shows the general settings
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		ListView list = settings.getListView();
		// Header row 0 opens the general settings. That fragment is added later, which is why the
		// next line polls for it.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(runUntil(() -> !controller.get().getFragmentManager().getFragments().isEmpty()));
		SettingsFragment general = (SettingsFragment) settings.getFragmentManager().getFragments().get(0);
		PreferenceScreen screen = general.getPreferenceScreen();
		// colour: the swatch opens the colour grid, the first colour is red
		screen.onItemClick(null, null, 2, 0);
		assertTrue(runUntil(() -> controller.get().getFragmentManager().findFragmentByTag("color_pref_theme_id") != null));
		ColorPickerDialog picker = (ColorPickerDialog) settings.getFragmentManager().findFragmentByTag("color_pref_theme_id");
		GridView grid = picker.getDialog().findViewById(R.id.color_grid);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		AppTesting.idle();
		// Picking the first grid cell stores -1762269 as pref_theme_id.
		assertEquals(-1762269, PrefUtils.getInt(settings, "pref_theme_id", 0));
		// the screen comes back in the chosen colour
		settings = controller.get();
		assertEquals(R.style.Theme_Privania_Red, (int) shadowOf(settings).callGetThemeResId());

		// night mode: a preference change the rest of the app reads, and settings to send
		screen = ((SettingsFragment) settings.getFragmentManager().getFragments().get(0)).getPreferenceScreen();
		// Position 1 is the night-mode switch.
		screen.onItemClick(null, null, 1, 0);
		AppTesting.idle();
		assertTrue(PrefUtils.getBoolean(settings, "pref_night_mode", false));
		// The "sync_cfg" flag marks settings that are still waiting to be sent.
		assertTrue(SettingsStore.getBoolean(settings, "sync_cfg", false));
		// With red chosen, night mode selects the red dark style.
		assertEquals(R.style.Theme_Privania_Red_Dark, ThemeHelper.getThemeStyle(settings));

		// the next screen the user sees sends the settings
		int uid = SessionManager.getInstance().getUid();
		Robolectric.buildActivity(MainActivityPhone.class).setup();
		// The regex needs the two values next to each other in this order in the connect request,
		// with night mode sent as the string "1".
		assertTrue(runUntil(() -> server("/accounts/connect", "uid=" + uid).matches(".*\"pref_theme_id\":-1762269,\"pref_night_mode\":\"1\".*")));
	}
}
