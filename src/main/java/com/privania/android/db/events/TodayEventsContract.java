/*
 * Builds URIs for today's event list and converts JSON event arrays into insert operations for the
 * smaller v3_events_today table, which stores player names as plain text instead of ids.
 * addTodayEventOperations feeds each entry to addTodayEventOperation, which appends to a
 * caller-owned list.
 */
package com.privania.android.db.events;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.privania.android.database.tables.BaseContract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayEventsContract extends BaseContract {

    public static Uri todayEventsUri() {
        return TodayEventsContract.getContentUri().buildUpon().appendPath("today_events").build();
    }

    public static Uri todayEventUri(String eid) {
        return TodayEventsContract.todayEventsUri().buildUpon().appendPath(eid).build();
    }

    /**
     * Remote sync URI: api/events/today/<sessionId>?since=<ut>, e.g. session "abc" with ut "1500"
     * gives .../events/today/abc?since=1500; appendQueryParameter encodes the value.
     */
    public static Uri todayEventsSinceUri(String sessionId, String ut) {
        return BaseContract.getApiUri().buildUpon().appendPath("events").appendPath("today").appendPath(sessionId).appendQueryParameter("since", ut).build();
    }

    /**
     * Non-object entries become null through optJSONObject and are skipped; a null array throws
     * NullPointerException.
     */
    public static void addTodayEventOperations(JSONArray events, ArrayList<ContentProviderOperation> operations) throws JSONException {
        int length = events.length();
        for (int i = 0; i < length; i++) addTodayEventOperation(events.optJSONObject(i), operations);
    }

    /**
     * Any missing required key throws JSONException from getString. Only del falls back, to "0",
     * the same as its column default.
     */
    public static void addTodayEventOperation(JSONObject event, ArrayList<ContentProviderOperation> operations) throws JSONException {
        if (operations == null || event == null) return;

        ContentProviderOperation operation = ContentProviderOperation.newInsert(todayEventsUri())
                .withValue("eid", event.getString("eid"))
                .withValue("countryFK", event.getString("countryFK"))
                .withValue("sp_tid", event.getString("sp_tid"))
                .withValue("tournament_name", event.getString("tournament_name"))
                .withValue("status_type", event.getString("status_type"))
                .withValue("status_descFK", event.getString("status_descFK"))
                .withValue("start_ts", event.getString("start_ts"))
                .withValue("p1_name", event.getString("p1_name"))
                .withValue("pid_1_score", event.getString("pid_1_score"))
                .withValue("p2_name", event.getString("p2_name"))
                .withValue("pid_2_score", event.getString("pid_2_score"))
                .withValue("e_ut", event.getString("e_ut"))
                .withValue("del", event.optString("del", "0"))
                .build();
        operations.add(operation);
    }

    /**
     * UNIQUE (eid) ON CONFLICT REPLACE makes a re-sent event overwrite its earlier row instead of
     * failing the insert.
     */
    public static String createTodayTableSql() {
        // language=SQL
        return "CREATE TABLE v3_events_today (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, eid INTEGER(10) NOT NULL, countryFK INTEGER(5), sp_tid INTEGER(8), tournament_name TEXT(255), status_type TEXT(32), status_descFK INTEGER(5), start_ts INTEGER(10), p1_name TEXT(255), pid_1_score TEXT(5), p2_name TEXT(255), pid_2_score TEXT(5), e_ut INTEGER(10), del TEXT(1) DEFAULT 0, UNIQUE (eid) ON CONFLICT REPLACE )";
    }

}
