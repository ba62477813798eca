/*
 * Shows one group of app settings, chosen by the "settings" argument. onCreate maps the group name
 * to a preference XML and a toolbar title, inflates the XML and seeds its defaults.
 * onActivityCreated attaches the shared change listener to the group's preferences, pushes stored
 * values through that listener where asked, and sets tinted icons. The listener is built with this
 * fragment; recreateWithTheme and setPreferenceIconTinted are package-visible entry points.
 */
package com.privania.android.ui.fragments.system;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ListView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.ui.activities.SettingsActivity;
import com.privania.android.ui.preferences.IntListPreference;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;
import com.privania.android.utils.SettingsStore;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Stays -1 when the group name matches no case, which skips inflation below.
     */
    int prefXmlRes = -1;
    String settingsGroup;

    /**
     * One listener instance serves every preference on the screen. It is also called directly to
     * apply stored values.
     */
    private final Preference.OnPreferenceChangeListener changeListener
            = new SettingsPreferenceChangeListener(this);

    public SettingsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before addPreferencesFromResource, so the inflated preferences read and write
        // the named shared-preferences file.
        getPreferenceManager().setSharedPreferencesName("privania_settings");

        // Arguments must carry a non-null "settings" string: switching on a null String throws
        // NullPointerException.
        settingsGroup = getArguments().getString("settings");

        switch (settingsGroup) {
            case "settings_general":
                prefXmlRes = R.xml.settings_general;
                setActivityTitle(R.string.settings_general);
                break;
            case "settings_notifications":
                prefXmlRes = R.xml.settings_notification;
                setActivityTitle(R.string.settings_notification);
                break;
            case "settings_tournaments":
                prefXmlRes = R.xml.settings_notifications_tournament;
                setActivityTitle(R.string.menu_tournaments);
                break;
            case "settings_teams":
                prefXmlRes = R.xml.settings_notifications_team;
                setActivityTitle(R.string.default_label_teams);
                break;
            case "settings_games":
                prefXmlRes = R.xml.settings_notifications_game;
                setActivityTitle(R.string.default_label_games);
                break;
            case "settings_news":
                prefXmlRes = R.xml.settings_news;
                setActivityTitle(R.string.label_news);
                break;
        }

        if (prefXmlRes > 0) {
            addPreferencesFromResource(prefXmlRes);
            // With readAgain false, XML defaults are applied only if defaults have not been set
            // before, so existing user values are kept.
            PreferenceManager.setDefaultValues(getActivity(), prefXmlRes, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is captured before the listener calls below. On a fresh start it is written
        // back at the end, replacing whatever value those calls left.
        boolean forceUpdate = SettingsStore.getBoolean2(getActivity(), "sync_cfg", false);

        // Night mode and theme get the listener but no initial call, because initPreferenceValue
        // skips their keys. The 24-hour switch gets the listener only.
        if ("settings_general".equals(settingsGroup)) {
            initPreferenceValue(findPreference("use_24h_format"), false);
            initPreferenceDefault(findPreference("pref_night_mode"));
            initPreferenceDefault(findPreference("pref_theme_id"));
            setPreferenceIcon(findPreference("use_24h_format"), R.drawable.ab_ic_time);
            setPreferenceIcon(findPreference("pref_night_mode"), R.drawable.ab_ic_inverse);
            setPreferenceIcon(findPreference("pref_theme_id"), R.drawable.ab_ic_palette);
        } else if ("settings_notifications".equals(settingsGroup)) {
            initPreferenceDefault(findPreference("notify_sound"));
            initPreferenceValue(findPreference("notify_vibrate"), false);
            setPreferenceIcon(findPreference("notify_sound"), R.drawable.ab_ic_alert_on);
            setPreferenceIcon(findPreference("notify_vibrate"), R.drawable.ab_ic_vibrate);

            // The cast requires the XML to define this key as a PreferenceCategory; the sub-screen
            // entries are looked up inside it.
            PreferenceCategory pCat = (PreferenceCategory) findPreference("pref_cat_notifications");
            setPreferenceIcon(pCat.findPreference("pref_scr_tournaments"), R.drawable.ab_ic_trophy);
            setPreferenceIcon(pCat.findPreference("pref_scr_teams"), R.drawable.ab_ic_user_group);
            setPreferenceIcon(pCat.findPreference("pref_scr_games"), R.drawable.ab_ic_scoreboard);
            setPreferenceIcon(pCat.findPreference("notify_nw"), R.drawable.ab_ic_news);
        } else if ("settings_tournaments".equals(settingsGroup)) {
            initPreferenceValue(findPreference("notify_to"), false);
            initPreferenceValue(findPreference("notify_to_result"), false);
            initPreferenceValue(findPreference("notify_to_begin"), false);
            initPreferenceValue(findPreference("notify_to_period"), false);
            initPreferenceValue(findPreference("notify_to_end"), false);
        } else if ("settings_teams".equals(settingsGroup)) {
            initPreferenceValue(findPreference("notify_te"), false);
            initPreferenceValue(findPreference("notify_te_result"), false);
            initPreferenceValue(findPreference("notify_te_begin"), false);
            initPreferenceValue(findPreference("notify_te_period"), false);
            initPreferenceValue(findPreference("notify_te_end"), false);
        } else if ("settings_games".equals(settingsGroup)) {
            initPreferenceValue(findPreference("notify_g"), false);
            initPreferenceValue(findPreference("notify_g_result"), false);
            initPreferenceValue(findPreference("notify_g_begin"), false);
            initPreferenceValue(findPreference("notify_g_period"), false);
            initPreferenceValue(findPreference("notify_g_end"), false);
        } else if ("settings_news".equals(settingsGroup)) {
            initPreferenceDefault(findPreference("notify_nw"));
            initPreferenceDefault(findPreference("pref_news_language"));
            initPreferenceDefault(findPreference("notify_news"));
            initPreferenceDefault(findPreference("notify_news_sound"));
            initPreferenceValue(findPreference("notify_news_vibrate"), false);

            // The stored notify_nw value is passed as the tint flag, so the three news option
            // icons follow that switch's state.
            boolean notifyNews = SettingsStore.getBoolean2(Privania.getAppContext(), "notify_nw", false);
            setPreferenceIconTinted(findPreference("notify_news"), R.drawable.ab_ic_time, notifyNews);
            setPreferenceIconTinted(findPreference("notify_news_sound"), R.drawable.ab_ic_alert_on, notifyNews);
            setPreferenceIconTinted(findPreference("notify_news_vibrate"), R.drawable.ab_ic_vibrate, notifyNews);
        }

        // Set the list selector.
        View rootView = getView() != null ? getView().findViewById(android.R.id.list) : null;
        // instanceof also rejects null, which covers both a missing view and a missing list.
        if (rootView instanceof ListView) {
            ((ListView) rootView).setSelector(R.drawable.list_selector_holo_light);
        }

        // Skipped on restore from saved state, so the write-back happens only when the screen is
        // first created.
        if (savedInstanceState == null) {
            SettingsStore.putBoolean(getActivity(), "sync_cfg", forceUpdate);
        }
    }

    /**
     * The sync_cfg_thm flag is stored before recreate, so it is in place when the new activity
     * instance starts.
     */
    final void recreateWithTheme() {
        SettingsStore.putBoolean(getActivity(), "sync_cfg_thm", true);
        getActivity().recreate();
    }

    private void initPreferenceDefault(Preference pref) {
        initPreferenceValue(pref, true);
    }

    private void setPreferenceIcon(Preference pref, int resId) {
        setPreferenceIconTinted(pref, resId, true);
    }

    /**
     * A null pref returns early, so keys absent from the current XML are ignored. The tinted flag
     * is passed on to choose the secondary colour.
     */
    final void setPreferenceIconTinted(Preference pref, int resId, boolean tinted) {
        if (pref == null) {
            return;
        }
        Drawable icon = ResourcesCompat.getDrawable(Privania.getAppContext().getResources(), resId, null);
        AppUtils.tintDrawable(icon,
                ThemeHelper.getSecondaryColor(Privania.getAppContext(), tinted));
        pref.setIcon(icon);
    }

    /**
     * Attaches the listener. When forceUpdate is true, it then calls the listener once with the
     * stored value, as if the user had just set it.
     */
    private void initPreferenceValue(Preference pref, boolean forceUpdate) {
        if (pref == null) return;
        pref.setOnPreferenceChangeListener(changeListener);
        // Night mode and theme keys only get the listener; they receive no initial call even with
        // forceUpdate.
        if ("pref_night_mode".equals(pref.getKey())
                || "pref_theme_id".equals(pref.getKey())) {
            // Ignore preference.
        } else if (forceUpdate) {
            // The stored value is read with a type matched to the preference: boolean for
            // checkboxes (default false), int for IntListPreference (default -1), and string
            // otherwise (default empty).
            if (pref instanceof CheckBoxPreference) {
                changeListener.onPreferenceChange(pref, SettingsStore.getBoolean2(pref.getContext(), pref.getKey(), false));
            } else if (pref instanceof IntListPreference) {
                changeListener.onPreferenceChange(pref, SettingsStore.getInt(pref.getContext(), pref.getKey(), -1));
            } else {
                changeListener.onPreferenceChange(pref, SettingsStore.getStringOrDefault(pref.getContext(), pref.getKey(), ""));
            }
        }
    }

    private void setActivityTitle(int resId) {
        Activity activity = getActivity();
        // Only a SettingsActivity host gets the title. Other hosts and a detached fragment are
        // left unchanged.
        if (activity != null && activity instanceof SettingsActivity) {
            ((SettingsActivity) activity).setToolbarTitle(resId);
        }
    }
}
