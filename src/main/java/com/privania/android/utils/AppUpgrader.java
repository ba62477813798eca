/*
 * Runs one-time settings migrations when the installed version number rises above the last version
 * migrated. upgradeAppVersion reads the stored marker "app_v_update", seeding it from
 * "app_version" on first run, and compares it with the current version. When the current version
 * is higher, it runs runUpgradeSteps and then advances the marker. runUpgradeSteps applies
 * version-gated blocks in ascending order, each calling the public helpers below to rename,
 * retype, seed or delete keys through SettingsStore. One helper edits the "privania_settings"
 * SharedPreferences file directly instead of going through SettingsStore.
 */
package com.privania.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.utils.SettingsStore;

import java.util.Map;

public class AppUpgrader {

    /**
     * Example: app_version 22, no marker yet, current 301. The marker is seeded to 22, the blocks
     * for 26, 300 and 301 run, and the marker becomes 301, so a later launch at 301 does nothing.
     */
    public static void upgradeAppVersion() {
        Context context = Privania.getAppContext();
        int regAppVersion = SettingsStore.getInt(context, "app_version", 0);
        int oldAppVersion = SettingsStore.getInt(context, "app_v_update", -1);
        int currentAppVersion = AppUtils.getApiVersion(context);
        Log.i("PrivaniaUpgrade", "regAppVersion: " + regAppVersion);
        Log.i("PrivaniaUpgrade", "oldAppVersion: " + oldAppVersion);
        Log.i("PrivaniaUpgrade", "currentAppVersion: " + currentAppVersion);
        // A negative marker means it was never written, since getInt defaults to -1 here. An
        // install with no app_version either starts from 0, so every block runs.
        if (oldAppVersion < 0) {
            oldAppVersion = regAppVersion;
            SettingsStore.putInt(context, "app_v_update", regAppVersion);
        }
        // Equal or lower versions skip migration. The marker is written only after the steps
        // return, so an exception thrown from a step leaves it unchanged and the steps run again
        // on the next call.
        if (currentAppVersion > oldAppVersion) {
            runUpgradeSteps(context, oldAppVersion, currentAppVersion);
            SettingsStore.putInt(context, "app_v_update", currentAppVersion);
        }
    }

    /**
     * The blocks are not exclusive. Each test is against the starting version, so an install older
     * than several thresholds runs all of their blocks, in ascending order. A new step belongs at
     * the end with a higher threshold.
     */
    private static void runUpgradeSteps(Context context, int oldVersion, int newVersion) {
        if (oldVersion < 6) {
            Log.d("PrivaniaUpgrade", "0 -> 6");
        }
        if (oldVersion < 7) {
            Log.d("PrivaniaUpgrade", "6 -> 7");
            saveGameNotificationDefaults(context);
        }
        if (oldVersion < 12) {
            set24HourFormatDefault(context);
        }
        if (oldVersion < 22) {
            Log.d("PrivaniaUpgrade", "->22");
            checkNewsLanguage(context);
        }
        if (oldVersion < 26) {
            Log.d("PrivaniaUpgrade", "->26");
            
            // Stays -1 when the key is missing or its stored string does not parse, which turns
            // the notify_nw flag off below.
            int oldVersionNotify = -1;
            try {
                oldVersionNotify = Integer.parseInt(SettingsStore.getStringOrDefault(context, "notify_news", "-1"));
            } catch (Exception e) {}
            SettingsStore.putBoolean(context, "notify_nw", oldVersionNotify < 0 ? false : true);
            // The string value is removed before notify_news is written back, so the key is
            // rewritten with the int type.
            SettingsStore.remove(context, "notify_news");
            SettingsStore.putInt(context, "notify_news", oldVersionNotify);
            
            String language = AppUtils.getGooglePlayLanguage();
            // Only for these two store languages, and only while the news language is still the
            // "en" default, is it replaced by the localized news_language resource. A language the
            // user chose is kept.
            if (language.equals("vi") || language.equalsIgnoreCase("pt_br")) {
                String news_language = SettingsStore.getStringOrDefault(context, "pref_news_language", "en");
                if (news_language.equals("en")) {
                    SettingsStore.putString(context, "pref_news_language", context.getResources().getString(R.string.news_language));
                }
            }
        }
        if (oldVersion < 300) {
            Log.d("PrivaniaUpgrade", "->300");
            
            // remove cached event data
            removeCachedUserEntries(context);
            
            SettingsStore.remove(context, "notify_to_video");
            SettingsStore.remove(context, "notify_te_video");
            SettingsStore.remove(context, "notify_g_video");
            SettingsStore.remove(context, "rated");
            SettingsStore.remove(context, "open_num");
            SettingsStore.remove(context, "last_popup");
            SettingsStore.remove(context, "open_num_last");
            SettingsStore.remove(context, "rated_at_market");
            SettingsStore.remove(context, "db_ready");
            SettingsStore.remove(context, "gplusdef");
            SettingsStore.remove(context, "ebd_created");
            SettingsStore.remove(context, "filter_ue_cleanup");
            SettingsStore.remove(context, "filter_ue_update");
            SettingsStore.remove(context, "user_lang");
            SettingsStore.remove(context, "wizard");
            SettingsStore.remove(context, "reload_user_events");
            SettingsStore.remove(context, "ads_status");
            SettingsStore.remove(context, "gcm_reg_id");
            SettingsStore.remove(context, "s_access_token");
            SettingsStore.remove(context, "s_username");
            SettingsStore.remove(context, "s_social_status");
            SettingsStore.remove(context, "s_user_id");
            SettingsStore.remove(context, "s_anonym_id");
            
            // These run after the deletions above. They rewrite notify_news as an int and
            // pref_theme_id as a current theme id.
            migrateNewsNotification(context);
            migrateThemeId(context);
            
            SettingsStore.putBoolean(context, "sync_cfg", true);
        }
        
        if (oldVersion < 301) {
            // forces config sync after updating application
            SettingsStore.putBoolean(context, "sync_cfg", true);
            // configure default flag for analytics
            SettingsStore.putBoolean(context, "pref_analytics", true);
        }
    }

    // maps legacy theme ids and colors to the current theme colors
    public static void migrateThemeId(Context context) {
        // Any failure, such as a non-numeric stored string, reaches the catch, which stores the
        // default id -26624.
        try {
            // Sentinel for when nothing is stored. It matches no case, so a missing id ends at
            // -26624.
            int themeId = -307200;
            // Below SDK 11 the id is read as a string and parsed; from 11 on it is read as an int.
            if (Build.VERSION.SDK_INT >= 11) {
                themeId = SettingsStore.getInt(context, "pref_theme_id", -307200);
            } else {
                String storedId = SettingsStore.getStringOrDefault(context, "pref_theme_id", null);
                if (!TextUtils.isEmpty(storedId)) {
                    themeId = Integer.valueOf(storedId);
                }
            }
            int newThemeId;
            // Each target accepts a small index and a legacy id. For example, a stored 4 becomes
            // -14312668, which ThemeHelper maps to the Green styles. Anything unmatched becomes
            // -26624, including a value that is already a target such as -11110404.
            switch (themeId) {
                case 2:
                case -16737844:
                    newThemeId = -11110404;
                    break;
                case 4:
                case -10053376:
                    newThemeId = -14312668;
                    break;
                case 3:
                case -6736948:
                    newThemeId = -6543440;
                    break;
                case 5:
                case -3407872:
                    newThemeId = -1762269;
                    break;
                default:
                    newThemeId = -26624;
                    break;
            }
            SettingsStore.putInt(context, "pref_theme_id", newThemeId);
        } catch (Exception e) {
            SettingsStore.putInt(context, "pref_theme_id", -26624);
        }
    }

    /**
     * Converts notify_news from a string to an int, with missing or empty becoming -1.
     * Integer.valueOf runs after the removal, so a non-numeric value leaves the key deleted and
     * the exception is swallowed.
     */
    public static void migrateNewsNotification(Context context) {
        try {
            String storedValue = SettingsStore.getStringOrDefault(context, "notify_news", "");
            String newValue = TextUtils.isEmpty(storedValue) ? "-1" : storedValue;
            SettingsStore.remove(context, "notify_news");
            SettingsStore.putInt(context, "notify_news", Integer.valueOf(newValue).intValue());
        } catch (Exception e) {}
    }

    /**
     * Copies the global game-notification flags into each of the three prefixes "to", "te" and
     * "g", using the shown defaults for any flag never saved. All three sets therefore start with
     * the same choices.
     */
    public static void saveGameNotificationDefaults(Context context) {
        boolean globalNotify = SettingsStore.getBoolean2(context, "update_live", true);
        boolean notifyBegin = SettingsStore.getBoolean2(context, "notify_game_begin", true);
        boolean notifyPeriod = SettingsStore.getBoolean2(context, "notify_game_period", false);
        boolean notifyEnd = SettingsStore.getBoolean2(context, "notify_game_end", true);
        boolean notifyResult = SettingsStore.getBoolean2(context, "notify_game_result", true);
        saveGameNotificationSettings(context, "to", globalNotify, notifyBegin, notifyPeriod, notifyEnd, notifyResult);
        saveGameNotificationSettings(context, "te", globalNotify, notifyBegin, notifyPeriod, notifyEnd, notifyResult);
        saveGameNotificationSettings(context, "g", globalNotify, notifyBegin, notifyPeriod, notifyEnd, notifyResult);
    }

    /**
     * Writes five keys named from comp: for "g" they are notify_g, notify_g_result,
     * notify_g_begin, notify_g_period and notify_g_end. The argument order (begin, period, end,
     * result) differs from the write order.
     */
    public static void saveGameNotificationSettings(Context context, String comp, boolean gNot, boolean bNot, boolean pNot, boolean eNot, boolean rNot) {
        SettingsStore.putBoolean(context, "notify_" + comp, gNot);
        SettingsStore.putBoolean(context, "notify_" + comp + "_result", rNot);
        SettingsStore.putBoolean(context, "notify_" + comp + "_begin", bNot);
        SettingsStore.putBoolean(context, "notify_" + comp + "_period", pNot);
        SettingsStore.putBoolean(context, "notify_" + comp + "_end", eNot);
    }

    /**
     * Overwrites any stored choice with the resource default.
     */
    public static void set24HourFormatDefault(Context context) {
        SettingsStore.putBoolean(context, "use_24h_format", context.getResources().getBoolean(R.bool.def_use_24h_format));
    }

    /**
     * Seeds pref_news_language from the news_language resource when it is unset. It then switches
     * news notifications off (notify_news -1, notify_nw false) whenever the google_play_language
     * resource differs from it, ignoring case. For example, news "en" with store language "vi"
     * disables them.
     */
    public static void checkNewsLanguage(Context context) {
        String news_language = SettingsStore.getStringOrDefault(context, "pref_news_language", null);
        if (news_language == null) {
            news_language = context.getResources().getString(R.string.news_language);
            SettingsStore.putString(context, "pref_news_language", news_language);
        }
        String market_language = context.getResources().getString(R.string.google_play_language);
        if (market_language != null && !market_language.equalsIgnoreCase(news_language)) {
            SettingsStore.remove(context, "notify_news");
            SettingsStore.putInt(context, "notify_news", -1);
            SettingsStore.putBoolean(context, "notify_nw", false);
        }
    }

    private static void removeCachedUserEntries(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("privania_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        Map<String, ?> all = prefs.getAll();
        // Removals are only queued on the editor and nothing is applied until commit, so queuing
        // them does not disturb iteration over the map from getAll.
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            if (key.toLowerCase().startsWith("http://") == true || key.toLowerCase().startsWith("user_events_") == true) {
                edit.remove(key);
            }
        }
        // commit writes synchronously and applies all queued removals together.
        edit.commit();
    }
}
