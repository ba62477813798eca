/*
 * Applies settings changes carried in the extras of a push message. execute runs three steps in a
 * fixed order: normal settings from "set", secure settings from "set_secure", then removals from
 * "remove". It then always reports success. Because removal runs last, a key that is both set and
 * removed ends up removed. A step whose extra is missing, empty or not valid JSON is skipped
 * (malformed text is only logged), and the other steps still run.
 */
package com.privania.android.utils.gcm.task;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.privania.android.utils.SecureStore;
import com.privania.android.utils.SettingsStore;
import com.privania.android.utils.task.TaskListener;

/**
 * A parancs után lefuttatjuk a paraméterben kapott beállítási utasításokat
 *
 * Paraméterek:
 *      set: JSON   - Normál beállítások
 *      set_secure: JSON - Biztonságos tárolóba kerülő beállítások
 *      remove: Karakterlánc tömb - Mindkét tárolóból eltávolítja
 *
 * Az utasítások végrehajtása után egyszerüen lép tovább
 */
public class SharedPrefTask extends GcmTask {

    public SharedPrefTask(Context context, TaskListener listener) {
        super(context, listener);
    }

    @Override
    protected void execute() {
        applySharedPrefs();
        applySecurePrefs();
        removePrefs();

        notifySuccess();
    }

    private void applySharedPrefs() {
        final String set = getStringExtra("set", "");

        if (!set.isEmpty()) {
            try {
                final JSONObject jObj = new JSONObject(set);
                final Iterator<String> keys = jObj.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    // The sentinel is the fallback for a key with no value. Any value equal to it
                    // is skipped, whether it came from the fallback or was sent as that text.
                    // Non-string JSON values come back as text, so 42 is handled as "42".
                    String value = jObj.optString(key, "xYx");
                    Log.i("PRIVANIA", "set: " + key + "=" + value);

                    if (!"xYx".equals(value)) {

                        // Each value is typed by its text. "TRUE" or "true" becomes a boolean, and
                        // "42" becomes an int. Anything that fails int parsing, such as "3.5" or
                        // "2147483648", is stored as a string.
                        if ("true".equalsIgnoreCase(value)) {
                            SettingsStore.putBoolean(getContext(), key, true);
                            // continue skips the int check once a boolean has been written.
                            continue;
                        }

                        if ("false".equalsIgnoreCase(value)) {
                            SettingsStore.putBoolean(getContext(), key, false);
                            continue;
                        }

                        try {
                            int iVal = Integer.parseInt(value);
                            SettingsStore.putInt(getContext(), key, iVal);
                        } catch (Exception e) {
                            SettingsStore.putString(getContext(), key, value);
                        }

                    }

                }

            } catch (JSONException e) {
                // A malformed "set" value leaves the normal store untouched, and the secure and
                // remove steps still run afterwards.
                Log.v("PrivaniaTask", "A kapott parancs nem megfelelő formátumú [TaskGcmSharedPref.set] " + set);
            }
        }
    }

    private void applySecurePrefs() {
        final String set = getStringExtra("set_secure", "");

        if (!set.isEmpty()) {
            try {
                final JSONObject jObj = new JSONObject(set);
                final Iterator<String> keys = jObj.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    // The same sentinel rule and typing order as applySharedPrefs, but written to
                    // SecureStore and without logging each entry.
                    String value = jObj.optString(key, "xYx");

                    if (!"xYx".equals(value)) {

                        if ("true".equalsIgnoreCase(value)) {
                            SecureStore.putBoolean(getContext(), key, true);
                            continue;
                        }

                        if ("false".equalsIgnoreCase(value)) {
                            SecureStore.putBoolean(getContext(), key, false);
                            continue;
                        }

                        try {
                            int iVal = Integer.parseInt(value);
                            SecureStore.putInt(getContext(), key, iVal);
                        } catch (Exception e) {
                            SecureStore.putString2(getContext(), key, value);
                        }

                    }

                }

            } catch (JSONException e) {
                Log.v("PrivaniaTask", "A kapott parancs nem megfelelő formátumú [TaskGcmSharedPref.set] " + set);
            }
        }
    }

    private void removePrefs() {
        final String set = getStringExtra("remove", "");

        if (! set.isEmpty()) {
            try {
                // Expects a JSON array of keys, e.g. ["a","b"]; an object here fails parsing and
                // is only logged.
                final JSONArray jArr = new JSONArray(set);

                String key;
                for (int i = 0; i < jArr.length(); ++i) {
                    // Non-string entries are turned into text, so 5 removes the key "5"; an entry
                    // equal to the sentinel is skipped.
                    key = jArr.optString(i, "xYx");
                    if (!"xYx".equals(key)) {
                        // Each key is removed from both stores, whichever of them holds it.
                        SettingsStore.remove(getContext(), key);
                        SecureStore.remove2(getContext(), key);
                    }
                }
            } catch (JSONException e) {
                Log.v("PrivaniaTask", "A kapott parancs nem megfelelő formátumú [TaskGcmSharedPref.remove] " + set);
            }
        }
    }

}
