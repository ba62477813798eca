/*
 * Maps match commentary records from JSON onto the v3_event_commentaries table. It builds content
 * URIs for the table and for one event's commentaries, turns a JSON array into insert operations
 * and supplies the CREATE TABLE statement. Parsing only appends to the caller's operation list, so
 * nothing is written until the caller applies that list. Column names come from CommentaryColumns
 * and double as the JSON keys.
 */
package com.privania.android.b.a.events;

import android.content.ContentProviderOperation;
import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.privania.android.database.tables.BaseContract;
import com.privania.android.db.events.MatchEventsContract;

public class CommentaryTable extends BaseContract {

    public static Uri getCommentariesUri() {
        return getContentUri().buildUpon()
                .appendPath("commentaries")
                .build();
    }

    /**
     * Appends the id as one more path segment, giving <content uri>/commentaries/<commentaryID>.
     */
    public static Uri getCommentaryUri(String commentaryID) {
        return getCommentariesUri().buildUpon()
                .appendPath(commentaryID)
                .build();
    }

    /**
     * The language goes into the lg query parameter, so matchID "5" with "en" gives the event URI
     * for "5" plus /commentaries?lg=en.
     */
    public static Uri getCommentariesForMatchUri(String matchID, String language) {
        return MatchEventsContract.liveEventUriById(matchID).buildUpon()
                .appendPath("commentaries")
                .appendQueryParameter("lg", language)
                .build();
    }

    /**
     * response must be non-null; optJSONObject returns null for elements that are not JSON
     * objects, and addCommentary skips those nulls.
     */
    public static void addCommentaries(JSONArray response, ArrayList<ContentProviderOperation> insertBatches) throws JSONException {
        int commentariesNumber = response.length();
        for (int i = 0; i < commentariesNumber; i++)
            addCommentary(response.optJSONObject(i), insertBatches);
    }

    public static void addCommentary(JSONObject incident, ArrayList<ContentProviderOperation> insertBatches) throws JSONException {
        if (insertBatches == null || incident == null)
            return;
        // Every key is read with getString, so a missing key throws JSONException before this
        // record is queued, while records queued from earlier array elements stay in the list.
        insertBatches.add(ContentProviderOperation.newInsert(getCommentariesUri())
                .withValue(CommentaryColumns.COMMENTARY_ID, incident.getString(CommentaryColumns.COMMENTARY_ID))
                .withValue(CommentaryColumns.TYPE, incident.getString(CommentaryColumns.TYPE))
                .withValue(CommentaryColumns.EID, incident.getString(CommentaryColumns.EID))
                .withValue(CommentaryColumns.LANGUAGE, incident.getString(CommentaryColumns.LANGUAGE))
                .withValue(CommentaryColumns.TEXT, incident.getString(CommentaryColumns.TEXT))
                .withValue(CommentaryColumns.ELAPSED, incident.getString(CommentaryColumns.ELAPSED))
                .withValue(CommentaryColumns.ELAPSED_PLUS, incident.getString(CommentaryColumns.ELAPSED_PLUS))
                .withValue(CommentaryColumns.SORT, incident.getString(CommentaryColumns.SORT))
                .withValue(CommentaryColumns.C_UT, incident.getString(CommentaryColumns.C_UT))
                .withValue(CommentaryColumns.DEL, incident.getString(CommentaryColumns.DEL))
                .build());
    }

    public static String createTableSql() {
        // SQLite ignores sizes such as INTEGER(10) or TEXT(255) and stores the string values
        // queued by addCommentary by column affinity. The UNIQUE clause with ON CONFLICT REPLACE
        // makes a second insert with the same commentary_id delete the old row and add a new one
        // with a new _id.
        return "CREATE TABLE v3_event_commentaries ("
                + CommentaryColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + CommentaryColumns.COMMENTARY_ID + " INTEGER(10) NOT NULL, "
                + CommentaryColumns.TYPE + " INTEGER(8) DEFAULT 0, "
                + CommentaryColumns.EID + " INTEGER(10) DEFAULT 0, "
                + CommentaryColumns.LANGUAGE + " TEXT(3), "
                + CommentaryColumns.TEXT + " TEXT(255), "
                + CommentaryColumns.ELAPSED + " INTEGER(4) DEFAULT 0, "
                + CommentaryColumns.ELAPSED_PLUS + " INTEGER(4) DEFAULT 0, "
                + CommentaryColumns.SORT + " INTEGER(7) DEFAULT 0, "
                + CommentaryColumns.C_UT + " INTEGER(10) DEFAULT 0, "
                + CommentaryColumns.DEL + " TEXT(1) DEFAULT 0, "
                + "UNIQUE (" + CommentaryColumns.COMMENTARY_ID + ") ON CONFLICT REPLACE )";
    }
}
