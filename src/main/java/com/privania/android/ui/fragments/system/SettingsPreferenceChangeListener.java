/*
 * Reacts to each settings change before Android stores it. It sets the "sync_cfg" flag, applies
 * side effects such as theme recreation, analytics opt-out and enabling the news notification
 * options, and writes summaries for ringtone and list preferences. Branches test preference types
 * from most to least specific. The listener always returns true, so every new value is saved.
 */
package com.privania.android.ui.fragments.system;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.ui.preferences.ColorPreference;
import com.privania.android.ui.preferences.IntListPreference;
import com.privania.android.utils.PrefUtils;

class SettingsPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;

    SettingsPreferenceChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Set before any branch, so every change, even one with no side effect, raises this flag.
        PrefUtils.putBoolean(Privania.getAppContext(), "sync_cfg", true);
        String stringValue = newValue.toString();
        if (preference instanceof ColorPreference) {
            // The stored value is still the old theme id, because the new one is saved only after
            // this method returns true. That is why the activity is recreated only on a real
            // change. newValue must be an Integer here.
            final int value = PrefUtils.getInt(fragment.getActivity(), "pref_theme_id", 0);
            if (value != (Integer) newValue) {
                fragment.recreateWithTheme();
            }
        } else if (preference instanceof CheckBoxPreference) {
            if ("pref_night_mode".equalsIgnoreCase(preference.getKey())) {
                // Recreates on any toggle of night mode, in either direction.
                fragment.recreateWithTheme();
            } else if ("pref_analytics".equalsIgnoreCase(preference.getKey())) {
                // Checkbox values arrive as Boolean, so the string is "true" or "false". Only
                // "false" opts out.
                if ("false".equalsIgnoreCase(stringValue)) {
                    GoogleAnalytics.getInstance(Privania.getAppContext()).setAppOptOut(true);
                } else {
                    GoogleAnalytics.getInstance(Privania.getAppContext()).setAppOptOut(false);
                }
            } else if ("notify_nw".equalsIgnoreCase(preference.getKey())) {
                try {
                    // The news list follows the master switch. When on, it is enabled with its
                    // chosen entry as summary; when off, it is disabled with "-" as summary. Its
                    // sound and vibrate icons are tinted to match. Any failure, such as
                    // notify_news not being a ListPreference, is swallowed.
                    Preference pn = fragment.findPreference("notify_news");
                    if (pn != null) {
                        if ("true".equalsIgnoreCase(stringValue)) {
                            int index = ((ListPreference) pn).findIndexOfValue(((ListPreference) pn).getValue());
                            pn.setSummary(index >= 0 ? ((ListPreference) pn).getEntries()[index] : null);
                            pn.setEnabled(true);
                            fragment.setPreferenceIconTinted(fragment
                                    .findPreference("notify_news"), R.drawable.ab_ic_time, true);
                            fragment.setPreferenceIconTinted(fragment
                                    .findPreference("notify_news_sound"), R.drawable.ab_ic_alert_on, true);
                            fragment.setPreferenceIconTinted(fragment
                                    .findPreference("notify_news_vibrate"), R.drawable.ab_ic_vibrate, true);
                        } else {
                            pn.setSummary("-");
                            pn.setEnabled(false);
                            fragment.setPreferenceIconTinted(fragment.findPreference
                                    ("notify_news"), R.drawable.ab_ic_time, false);
                            fragment.setPreferenceIconTinted(fragment.findPreference
                                    ("notify_news_sound"), R.drawable
                                    .ab_ic_alert_on, false);
                            fragment.setPreferenceIconTinted(fragment.findPreference
                                    ("notify_news_vibrate"), R.drawable
                                    .ab_ic_vibrate, false);
                        }
                    }
                } catch (Exception ignored) {
                }
            }

        } else if (preference instanceof RingtonePreference) {

            // An empty value is how RingtonePreference reports the silent choice.
            if (TextUtils.isEmpty(stringValue)) {
                preference.setSummary(R.string.settings_notification_sound_silent);
            } else {
                Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));
                // getRingtone returns null when the URI cannot be resolved, and the summary is
                // then cleared.
                if (ringtone == null) {
                    preference.setSummary(null);
                } else {
                    String name = ringtone.getTitle(preference.getContext());
                    preference.setSummary(name);
                }
            }
        } else if (preference instanceof IntListPreference) {
            // Reads the stored notify_nw value, so these lists show "-" while news notifications
            // are off.
            if (PrefUtils.getBoolean2(preference.getContext(), "notify_nw", false)) {
                // This cast requires IntListPreference to be a ListPreference, which is why this
                // branch must stay above the general ListPreference one.
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else {
                preference.setSummary("-");
            }
        } else if (preference instanceof ListPreference) {
            // For list preferences, show the selected entry as the summary.
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        }
        // Always accepts, so the new value is persisted even when only a side effect ran.
        return true;
    }
}
