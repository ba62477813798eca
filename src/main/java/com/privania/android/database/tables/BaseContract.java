/*
 * Shared roots for every contract: a fixed content-provider URI and a remote API URI, each parsed
 * once when the class loads.
 */
package com.privania.android.database.tables;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Schema for the data provider.
 */
public class BaseContract implements BaseColumns {

    private static final Uri CONTENT_URI = Uri.parse("content://com.privania.android");
    /**
     * Taken from a system property at class load, else the built-in default, so the property must
     * be set before first use.
     */
    private static final Uri API_URI = Uri.parse(System.getProperty("privania.api.url", "https://api.scoreapp.example"));

    public static Uri getContentUri() {
        return CONTENT_URI;
    }

    public static Uri getApiUri() {
        return API_URI;
    }
}
