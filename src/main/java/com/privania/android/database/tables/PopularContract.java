/*
 * Turns popularity JSON into insert operations and supplies the popular URIs and DDL. Each entry
 * may carry a tournament, a team and a popular record, and parsePopular appends their operations
 * in that order to the caller's list, handing tournaments to TournamentTable and teams to
 * TeamsContract.
 */
package com.privania.android.database.tables;

import android.content.ContentProviderOperation;
import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularContract extends BaseContract {

    public static Uri getPopularUri() {
        return getContentUri().buildUpon()
                .appendPath("popular")
                .build();
    }

    /**
     * Adds two segments, object then id: object "team" with id 42 gives the popular root followed
     * by team/42.
     */
    public static Uri getPopularItemUri(String object, int object_id) {
        return getPopularUri().buildUpon()
                .appendPath(object)
                .appendPath(String.valueOf(object_id))
                .build();
    }

    /**
     * Non-object elements are skipped as null; a tournament, team or popular value that is not an
     * object makes getJSONObject throw and stops the loop.
     */
    public static void parsePopularList(JSONArray array, ArrayList<ContentProviderOperation> ops) throws JSONException {
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject object = array.optJSONObject(i);
            parsePopular(object, ops);
        }
    }

    public static void parsePopular(JSONObject json, ArrayList<ContentProviderOperation> ops) throws JSONException {
        if (json != null && ops != null) {

            if (json.has("tournament")) {
                TournamentTable.addTournamentOperation(json.getJSONObject("tournament"), ops);
            }

            if (json.has("team")) {
                TeamsContract.parseTeam(json.getJSONObject("team"), ops);
            }

            // popular entry
            if (json.has("popular")) {
                JSONObject popular = json.getJSONObject("popular");
                // Unlike the other parsers, this one tolerates missing fields, falling back to
                // empty strings and 0; two entries with the same object and no object_id both get
                // 0 and, through the unique pair with REPLACE, only the later one survives.
                ops.add(ContentProviderOperation.newInsert(PopularContract.getPopularUri())
                        .withValue("object", popular.optString("object", ""))
                        .withValue("object_id", popular.optInt("object_id", 0))
                        .withValue("country_code", popular.optString("country_code", ""))
                        .withValue("popular", popular.optInt("popular", 0))
                        .build());
            }
        }
    }

    /**
     * Rows are unique per (object, object_id) pair, and REPLACE keeps the most recent insert for
     * each pair.
     */
    public static String getCreateTableStatement() {
        return "CREATE TABLE "
                + "v3_popular"
                + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + " NOT NULL, "
                + "object TEXT(128) NOT NULL, "
                + "object_id INTEGER(10) DEFAULT 0, "
                + "country_code TEXT(10), "
                + "popular INTEGER(10) DEFAULT 0, "
                + "UNIQUE (object, object_id) ON CONFLICT REPLACE"
                + " )";
    }
}
