package com.privania.android.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.util.ThemeHelper;

import it.gmariotti.android.example.colorpicker.dashclockpicker.ColorPreference;

import java.util.List;

/**
 * A {@link android.preference.PreferenceActivity} that presents a set of
 * application settings. On handset devices, settings are presented as a single
 * list. On tablets, settings are split by category, with category headers shown
 * to the left of the list of settings.
 * <p>
 * See <a href="http://developer.android.com/design/patterns/settings.html">
 * Android Design: Settings</a> for design guidelines and the <a
 * href="http://developer.android.com/guide/topics/ui/settings.html">Settings
 * API Guide</a> for more information on developing a Settings UI.
 */
public class PrivaniaPreferencesActivity extends SherlockPreferenceActivity {
	/**
	 * Determines whether to always show the simplified settings UI, where
	 * settings are presented in a single list. When false, settings are shown
	 * as a master/detail two-pane view on tablets. When true, a single pane is
	 * shown on tablets.
	 */
	private static final boolean ALWAYS_SIMPLE_PREFS = false;

	/**
	 * A preference value change listener that updates the preference's summary
	 * to reflect its new value.
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {

			String stringValue = value.toString();

			// ListPreference shows the entry label for the stored value; an unknown value clears
			// the summary.
			if (preference instanceof ListPreference) {
				// For list preferences, look up the correct display value in
				// the preference's 'entries' list.
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue(stringValue);

				// Set the summary to reflect the new value.
				preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

			} else if (preference instanceof RingtonePreference) {
				// For ringtone preferences, look up the correct display value
				// using RingtoneManager.
				if (TextUtils.isEmpty(stringValue)) {
					// Empty values correspond to 'silent' (no ringtone).
					preference.setSummary(R.string.settings_notification_sound_silent);

				} else {
					// A lookup error gives no ringtone, and then the summary is left empty.
					Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));

					if (ringtone == null) {
						// Clear the summary if there was a lookup error.
						preference.setSummary(null);
					} else {
						// Set the summary to reflect the new ringtone display
						// name.
						String name = ringtone.getTitle(preference.getContext());
						preference.setSummary(name);
					}
				}

			} else if (preference instanceof CheckBoxPreference) {
				// Reload the screen when the night mode setting changes.

				if (preference.getKey().equalsIgnoreCase("pref_night_mode")) {
					// CheckBoxPreference values arrive as Boolean, both from the widget and from
					// bindPreferenceSummaryToValue.
					boolean isChecked = (Boolean) value;
					// Reloads only when the value differs from the theme currently applied, so the
					// first bind on an unchanged screen does not loop.
					if (thisActivity.mThemeHelper.isNightModeEnabled() != isChecked) {
						thisActivity.reloadActivity();
					}
				}
			} else if (preference instanceof ColorPreference) {

			} else

			{
				preference.setSummary(stringValue);
			}

			// Checked for every preference type, after the summary update. The theme value must be
			// an integer string; Integer.valueOf throws on anything else, including "".
			if (preference.getKey().equalsIgnoreCase("pref_theme_id")) {
				int selectedTheme = Integer.valueOf(stringValue);
				// Compared with the active theme so the first bind and reselecting the same theme
				// do not reload.
				if (thisActivity.mThemeHelper.getCurrentTheme() != selectedTheme) {
					Log.i("SETTINGS", "theme reload");
					thisActivity.reloadActivity();
				} else {
					Log.i("SETTINGS", "theme NOT reload");
				}
			}

			return true;
		}
	};

	/**
	 * Set in onCreate and read by the static listener. It points at the most recently created
	 * instance.
	 */
	protected static PrivaniaPreferencesActivity thisActivity;

	private ThemeHelper mThemeHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mThemeHelper = new ThemeHelper(this);
		thisActivity = this;
		// The theme must be set before super.onCreate so it applies to the views inflated there.
		// The flag picks a variant for devices older than Honeycomb.
		setTheme(mThemeHelper.getThemeResourceId(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB));
		super.onCreate(savedInstanceState);

		final PreferenceManager pm = getPreferenceManager();

		// Every settings screen and fragment reads and writes the "privania_settings" file instead
		// of the default shared preferences.
		if (pm != null)
			pm.setSharedPreferencesName("privania_settings");

		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		trackScreenView();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Runs here rather than in onCreate so the list view and preference screen already exist.
		setupSimplePreferencesScreen();
		ListView lv = getListView();
		lv.setSelector(mThemeHelper.getSelectableBackgroundResourceId());

	}

	/**
	 * Shows the simplified settings UI if the device configuration dictates
	 * that a simplified, single-pane UI should be shown.
	 */
	private void setupSimplePreferencesScreen() {
		// In two-pane mode the header fragments provide the content instead.
		if (!isSimplePreferences(this)) {
			return;
		}

		// In the simplified UI, fragments are not used at all and we instead
		// use the older PreferenceActivity APIs.

		// Add 'general' preferences.
		addPreferencesFromResource(R.xml.pref_general);

		// Add 'notifications' preferences, and a corresponding header.
		PreferenceCategory fakeHeader = new PreferenceCategory(this);
		fakeHeader.setTitle(R.string.settings_notification);
		getPreferenceScreen().addPreference(fakeHeader);
		addPreferencesFromResource(R.xml.pref_notification_simple);

		fakeHeader = new PreferenceCategory(this);
		fakeHeader.setTitle(R.string.label_news);
		getPreferenceScreen().addPreference(fakeHeader);
		addPreferencesFromResource(R.xml.pref_news);

		// Night mode only gets the listener, with no initial call, so opening the screen cannot
		// trigger a reload.
		Preference prefNightMode = findPreference("pref_night_mode");
		prefNightMode.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

		// Bind the summaries of EditText/List/Dialog/Ringtone preferences
		// to their values. When their values change, their summaries are
		// updated to reflect the new value, per the Android Design
		// guidelines.
		bindPreferenceSummaryToValue(findPreference("notify_news"));
		bindPreferenceSummaryToValue(findPreference("notify_sound"));
		bindPreferenceSummaryToValue(findPreference("pref_news_language"));
		bindPreferenceSummaryToValue(findPreference("notify_news_sound"));
		bindPreferenceSummaryToValue(findPreference("pref_theme_id"));

		// Binding twice only sets the same listener and summary again.
		bindPreferenceSummaryToValue(findPreference("pref_news_language"));

	}

	/** {@inheritDoc} */
	@Override
	public boolean onIsMultiPane() {
		return isXLargeTablet(this) && !isSimplePreferences(this);
	}

	/**
	 * Helper method to determine if the device has an extra-large screen. For
	 * example, 10" tablets are extra-large.
	 */
	private static boolean isXLargeTablet(Context context) {
		// Masks the screen-size bits of screenLayout and compares them with XLARGE; XLARGE is the
		// largest size value.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Determines whether the simplified settings UI should be shown. This is
	 * true if this is forced via {@link #ALWAYS_SIMPLE_PREFS}, or the device
	 * is older than Honeycomb, or the device doesn't have an extra-large
	 * screen.
	 */
	private static boolean isSimplePreferences(Context context) {
		return ALWAYS_SIMPLE_PREFS || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isXLargeTablet(context);
	}

	/** {@inheritDoc} */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onBuildHeaders(List<PreferenceActivity.Header> target) {
		if (!isSimplePreferences(this)) {
			loadHeadersFromResource(R.xml.pref_headers, target);
		}
	}

	protected final ThemeHelper getThemeHelper() {
		return mThemeHelper;
	}

	/**
	 * Binds a preference's summary to its value. More specifically, when the
	 * preference's value is changed, its summary (line of text below the
	 * preference title) is updated to reflect the value. The summary is also
	 * immediately updated upon calling this method. The exact display format is
	 * dependent on the type of preference.
	 * 
	 * @see #sBindPreferenceSummaryToValueListener
	 */
	private static void bindPreferenceSummaryToValue(Preference preference) {
		if (preference != null) {
			// Set the listener to watch for value changes.
			preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

			if (preference instanceof ColorPreference) {
				// 0xFFFB5000 is the opaque colour used when no value is stored.
				int value = PrivaniaPreferences.getInt(preference.getContext(), preference.getKey(), 0xFFFB5000);

				sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, value);
			} else if (preference instanceof CheckBoxPreference) {
				// The stored value is passed as a Boolean so the listener's cast and night mode
				// check work. A value equal to the current mode causes no reload.
				boolean value = PrivaniaPreferences.getBoolean(preference.getContext(), preference.getKey(), false);

				sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, value);
			} else {

				// Trigger the listener immediately with the preference's
				// current value.
				sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
						PrivaniaPreferences.getString(preference.getContext(), preference.getKey(), ""));
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Accepts only the header fragment classes declared in this activity.
		return GeneralPreferenceFragment.class.getName().equals(fragmentName)
				|| NewsPreferenceFragment.class.getName().equals(fragmentName)
				|| NotificationPreferenceFragment.class.getName().equals(fragmentName)
				|| NotifyGameFragment.class.getName().equals(fragmentName)
				|| NotifyTournamentFragment.class.getName().equals(fragmentName)
				|| NotifyTeamFragment.class.getName().equals(fragmentName);
	}

	private void reloadActivity() {
		Log.d("PRIVANIA_SETTINGS", "reloadSettings");
		Intent myIntent = new Intent();
		// Starts this same class again so the new theme is applied from onCreate.
		myIntent.setClass(this, this.getClass());
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The transition override is called around finish as well as before startActivity,
		// together with the no-animation flag, so the reload shows no animation.
		overridePendingTransition(0, 0);
		finish();
		overridePendingTransition(0, 0);
		startActivity(myIntent);
	}

	private void trackScreenView() {
		try {
			Tracker t = Application.getAnalyiticsTracker();
			t.setScreenName(this.getClass().getName());
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (RuntimeException e) {

		}

	}

	/**
	 * This fragment shows general preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class GeneralPreferenceFragment extends PrivaniaPreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_general);

			// Bind the summaries of EditText/List/Dialog/Ringtone preferences
			// to their values. When their values change, their summaries are
			// updated to reflect the new value, per the Android Design
			// guidelines.

			bindPreferenceSummaryToValue(findPreference("use_24h_format"));
			bindPreferenceSummaryToValue(findPreference("pref_theme_id"));
			bindPreferenceSummaryToValue(findPreference("pref_night_mode"));

		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class NewsPreferenceFragment extends PrivaniaPreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_news);

			bindPreferenceSummaryToValue(findPreference("notify_news"));
			bindPreferenceSummaryToValue(findPreference("pref_news_language"));
			bindPreferenceSummaryToValue(findPreference("notify_news_sound"));
		}
	}

	/**
	 * This fragment shows notification preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class NotificationPreferenceFragment extends PrivaniaPreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_notification);

			// Bind the summaries of EditText/List/Dialog/Ringtone preferences
			// to their values. When their values change, their summaries are
			// updated to reflect the new value, per the Android Design
			// guidelines.
			bindPreferenceSummaryToValue(findPreference("notify_sound"));
			// This screen also binds pref_news_language; with no such preference in the resource,
			// findPreference returns null and the call does nothing.
			bindPreferenceSummaryToValue(findPreference("pref_news_language"));
		}
	}

	/**
	 * This fragment shows notify_game notification preferences only. It is used
	 * when the activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class NotifyGameFragment extends PrivaniaPreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_notify_game);
		}
	}

	/**
	 * This fragment shows tournament preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class NotifyTournamentFragment extends PrivaniaPreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_notify_tournament);
		}
	}

	/**
	 * This fragment shows team notification preferences only. It is used when
	 * the activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class NotifyTeamFragment extends PrivaniaPreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_notify_team);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class PrivaniaPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			final PreferenceManager pm = getPreferenceManager();

			// Called before subclasses add their preferences, so the values they read and write go
			// to the shared settings file.
			if (pm != null)
				pm.setSharedPreferencesName("privania_settings");
			else {
				Log.e("PREFERENCE", "general pm error", null);
			}

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View v = super.onCreateView(inflater, container, savedInstanceState);
			ThemeHelper th = new ThemeHelper(getActivity());
			// Assumes the inflated layout holds the standard android.R.id.list view; otherwise lv
			// is null and the call throws.
			ListView lv = (ListView) v.findViewById(android.R.id.list);
			lv.setSelector(th.getSelectableBackgroundResourceId());
			return v;
		}
	}
}
