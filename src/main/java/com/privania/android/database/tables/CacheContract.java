/*
 * Maps the cache table: content URIs for all cache rows or one row keyed by hash, reading that
 * hash back from a URI, and the table's DDL.
 */
package com.privania.android.database.tables;

import android.net.Uri;

public class CacheContract extends BaseContract {

    public static Uri getCacheUri() {
        return getContentUri().buildUpon()
                .appendPath("cache")
                .build();
    }

    public static Uri getCacheUriById(String hash) {
        return getCacheUri().buildUpon()
                .appendPath(hash)
                .build();
    }

    /**
     * For root/cache/<hash> the segments are cache and hash, so index 1 is the hash; the bare
     * cache URI has one segment, and get(1) throws.
     */
    public static String getHashFromUri(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    /**
     * REPLACE on the unique hash deletes the older row and inserts the new one under a fresh _id.
     */
    public static String getCreateTableStatement() {
        return "CREATE TABLE "
                + "v3_cache"
                + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + " NOT NULL, "
                + "hash TEXT(255)"
                + " NOT NULL, "
                + "expiration INTEGER(10), "
                + "created INTEGER(10), "
                + "label TEXT(255), "
                + "c_ut INTEGER(10) DEFAULT 0, "
                + "UNIQUE (hash) ON CONFLICT REPLACE"
                + " )";
    }

}
