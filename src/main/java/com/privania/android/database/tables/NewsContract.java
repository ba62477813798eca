/*
 * Maps news items: local URIs for the list and for one item, reading the item id back from a URI,
 * JSON-to-insert parsing and the table's DDL. parseNewsList passes each array element to
 * parseNews, which appends one insert to the caller's list; running that list is left to the
 * caller. New rows start with status 1, status_undo -1 and sync 1.
 */
package com.privania.android.database.tables;

import android.content.ContentProviderOperation;
import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsContract extends BaseContract {

    public static Uri getNewsUri() {
        return getContentUri().buildUpon()
                .appendPath("news")
                .build();
    }

    /**
     * nId becomes an extra path segment, encoded by appendPath; getIdFromUri reads it back.
     */
    public static Uri getNewsUriById(String nId) {
        return getNewsUri().buildUpon()
                .appendPath(nId)
                .build();
    }

    /**
     * Returns segment 1, the part after news; the bare news URI has no such segment, so get(1)
     * throws.
     */
    public static String getIdFromUri(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    /**
     * Elements that are not JSON objects come back null and are skipped; a missing field throws
     * and leaves the operations added so far in the list.
     */
    public static void parseNewsList(JSONArray array, ArrayList<ContentProviderOperation> ops) throws JSONException {
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject object = array.optJSONObject(i);
            parseNews(object, ops);
        }
    }

    public static void parseNews(JSONObject object, ArrayList<ContentProviderOperation> ops) throws JSONException {
        if (ops != null && object != null) {
            // Every listed field is required and fetched with getString, so numeric fields arrive
            // as text and rely on the INTEGER columns' affinity; status is the string "1", while
            // sync and status_undo are ints.
            ops.add(ContentProviderOperation.newInsert(NewsContract.getNewsUri())
                    .withValue("news_id", object.getString("news_id"))
                    .withValue("domain", object.getString("domain"))
                    .withValue("url", object.getString("url"))
                    .withValue("language", object.getString("language"))
                    .withValue("sp_tid", object.getString("sp_tid"))
                    .withValue("eid", object.getString("eid"))
                    .withValue("pid1", object.getString("pid1"))
                    .withValue("pid2", object.getString("pid2"))
                    .withValue("image_url", object.getString("image_url"))
                    .withValue("image_url_128", object.getString("image_url_128"))
                    .withValue("image_url_96", object.getString("image_url_96"))
                    .withValue("image_url_64", object.getString("image_url_64"))
                    .withValue("headline1", object.getString("headline1"))
                    .withValue("headline2", object.getString("headline2"))
                    .withValue("published", object.getString("published"))
                    .withValue("leading", object.getString("leading"))
                    .withValue("status", String.valueOf(1))
                    .withValue("status_undo", -1)
                    .withValue("sync", 1)
                    .build());
        }
    }

    /**
     * Unlike the other tables, news_id conflicts use IGNORE: an insert whose news_id is already
     * stored is dropped, so the existing row, including its status and status_undo, is kept rather
     * than reset to 1 and -1.
     */
    public static String getCreateTableStatement() {
        return "CREATE TABLE "
                + "v3_news"
                + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + " NOT NULL, "
                + "news_id INTEGER(11) NOT NULL, "
                + "domain TEXT(255), "
                + "url TEXT(255), "
                + "language TEXT(8), "
                + "sp_tid INTEGER(8), "
                + "eid INTEGER(10), "
                + "pid1 INTEGER(8) DEFAULT 0, "
                + "pid2 INTEGER(8) DEFAULT 0, "
                + "image_url TEXT(255), "
                + "image_url_128 TEXT(255), "
                + "image_url_96 TEXT(255), "
                + "image_url_64 TEXT(255), "
                + "headline1 TEXT(255), "
                + "headline2 TEXT(255), "
                + "published INTEGER(10) DEFAULT 0, "
                + "leading TEXT, "
                + "status INTEGER(4) DEFAULT 1, "
                + "status_undo INTEGER(4) DEFAULT -1, "
                + "sync INTEGER(4) DEFAULT 1, "
                + "UNIQUE (news_id) ON CONFLICT IGNORE"
                + " )";
    }
}
