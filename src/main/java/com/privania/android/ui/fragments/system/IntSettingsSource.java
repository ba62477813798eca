/*
 * Lets an adapter answer getIntValue lookups by column name, with a fallback value.
 */
package com.privania.android.ui.fragments.system;

public interface IntSettingsSource {
    int readInt(String column, int defaultValue);
}
