/*
 * Stores a list preference's selected value as an int instead of a string. Values are parsed when
 * saved and turned back into strings when read, so ListPreference can still match them against its
 * entry values.
 */
package com.privania.android.ui.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.privania.android.utils.SettingsStore;

public class IntListPreference extends ListPreference {

    public IntListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntListPreference(Context context) {
        super(context);
    }

    @Override
    protected boolean persistString(String value) {
        // A null value is refused without saving; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        return value != null && persistInt(Integer.valueOf(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // An absent key returns the caller's default, so ListPreference falls back to its
        // configured default value.
        return SettingsStore.contains(getContext(), getKey()) ?
                String.valueOf(SettingsStore.getInt(getContext(), getKey(), 0))
                : defaultReturnValue;
    }

    @Override
    protected int getPersistedInt(final int i) {
        int v;
        try {
            v = super.getPersistedInt(i);
        } catch (Exception e) {
            v = i;
        }
        return v;
    }
}
