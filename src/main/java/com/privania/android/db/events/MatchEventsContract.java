/*
 * Builds local content-provider and remote API URIs for match events, maps numeric status and
 * result codes to colours and yes/no labels, and turns JSON event arrays into insert operations
 * for the v3_events table. addEventOperations hands each array entry to addEventOperation, which
 * appends one event insert and then any team operations to a caller-owned list. The caller is
 * expected to apply that list as a batch. createTableSql defines the table those inserts target,
 * with defaults that match the optString fallbacks.
 */
package com.privania.android.db.events;

import android.content.ContentProviderOperation;
import android.content.res.Resources;
import android.net.Uri;

import com.privania.android.R;
import com.privania.android.database.tables.BaseContract;
import com.privania.android.database.tables.TeamsContract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchEventsContract extends BaseContract {

    /**
     * Local provider path: content base plus "events"; eventUriById and eventsUri share this base.
     */
    public static Uri eventsUri() {
        return MatchEventsContract.getContentUri().buildUpon().appendPath("events").build();
    }

    /**
     * Same "events" segment but on the remote API base, so live and local URIs differ only in
     * their root.
     */
    public static Uri liveEventsUri() {
        return MatchEventsContract.getApiUri().buildUpon().appendPath("events").build();
    }

    public static Uri eventUriById(String eid) {
        return eventsUri().buildUpon().appendPath(eid).build();
    }

    public static Uri liveEventUriById(String eid) {
        return liveEventsUri().buildUpon().appendPath(eid).build();
    }

    public static Uri followUri() {
        return liveEventsUri().buildUpon().appendPath("follow").build();
    }

    /**
     * Returns the second path segment, so it yields the id from eventUriById only when the content
     * base adds no path segments of its own; a URI with fewer than two segments makes List.get
     * throw IndexOutOfBoundsException.
     */
    public static String eventIdFromUri(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    /**
     * Local path uses an underscore ("previous_events"), while the API variant below uses a
     * hyphen.
     */
    public static Uri previousEventsUri() {
        return MatchEventsContract.getContentUri().buildUpon().appendPath("previous_events").build();
    }

    /**
     * Builds api/events/<teamId>/previous-events, e.g. teamId 42 gives
     * .../events/42/previous-events, reusing the single-event builder with the team id in the id
     * slot.
     */
    public static Uri previousEventsUriById(int teamId) {
        return MatchEventsContract.liveEventUriById(String.valueOf(teamId)).buildUpon().appendPath("previous-events").build();
    }

    /**
     * Code 1 maps to green and 2 to red; every other value, including negatives, falls through to
     * blue grey.
     */
    public static int statusColorRes(int status) {
        if (status == 1) return R.color.material_green_300;
        if (status == 2) return R.color.material_red_300;
            return R.color.material_blue_grey_200;
    }

    /**
     * Codes 1 and 2 both read as yes, 9 gives an empty label, and any other value reads as no.
     */
    public static String statusLabel(Resources resources, int status) {
        if(status == 2 || status == 1) return resources.getString(R.string.label_yes);
        else if (status == 9) return "";
        return resources.getString(R.string.label_no);
    }

    /**
     * Only 1 and 0 get a label; any other result, e.g. -1, yields an empty string.
     */
    public static String resultLabel(Resources resources, int result) {
        if(result == 1) return resources.getString(R.string.label_yes);
        else if (result == 0) return resources.getString(R.string.label_no);
        return "";
    }

    /**
     * A null array throws NullPointerException. optJSONObject returns null for entries that are
     * not objects, and addEventOperation skips those.
     */
    public static void addEventOperations(JSONArray events, ArrayList<ContentProviderOperation> operations) throws JSONException {
        int length = events.length();
        for (int i = 0; i < length; i++) addEventOperation(events.optJSONObject(i), operations);
    }

    /**
     * Each getString throws JSONException when its key is missing, so one incomplete event aborts
     * the loop in addEventOperations, leaving earlier operations already in the list.
     */
    public static void addEventOperation(JSONObject event, ArrayList<ContentProviderOperation> operations) throws JSONException {
        // Null input adds nothing rather than throwing.
        if (operations == null || event == null) return;

        ContentProviderOperation operation = ContentProviderOperation.newInsert(eventsUri())
                .withValue("eid", event.getString("eid"))
                .withValue("sp_tid", event.getString("sp_tid"))
                .withValue("tournamentFK", event.getString("tournamentFK"))
                .withValue("tournament_name", event.getString("tournament_name"))
                .withValue("tournament_stageFK", event.getString("tournament_stageFK"))
                .withValue("gender", event.getString("gender"))
                .withValue("countryFK", event.getString("countryFK"))
                .withValue("status_type", event.getString("status_type"))
                .withValue("status_descFK", event.getString("status_descFK"))
                .withValue("start_ts", event.getString("start_ts"))
                .withValue("pid_1", event.getString("pid_1"))
                .withValue("pid_1_score", event.getString("pid_1_score"))
                .withValue("pid_2_score", event.getString("pid_2_score"))
                .withValue("pid_2", event.getString("pid_2"))
                .withValue("checkins_count", event.getString("checkins_count"))
                .withValue("likes_count", event.getString("likes_count"))
                .withValue("ratings_avg", event.getString("ratings_avg"))
                .withValue("analysis_count", event.getString("analysis_count"))
                .withValue("bet_1_avg", event.getString("bet_1_avg"))
                .withValue("bet_x_avg", event.getString("bet_x_avg"))
                .withValue("bet_2_avg", event.getString("bet_2_avg"))
                .withValue("bets_count", event.getString("bets_count"))
                .withValue("prop_live", event.getString("prop_live"))
                .withValue("prop_h1started_ts", event.getString("prop_h1started_ts"))
                .withValue("prop_h2started_ts", event.getString("prop_h2started_ts"))
                .withValue("prop_venue_name", event.getString("prop_venue_name"))
                .withValue("prop_refereeFK", event.getString("prop_refereeFK"))
                .withValue("prop_referee_name", event.getString("prop_referee_name"))
                .withValue("prop_lineup_confirmed", event.getString("prop_lineup_confirmed"))
                .withValue("prop_round", event.getString("prop_round"))
                .withValue("prop_spectators", event.getString("prop_spectators"))
                .withValue("gcm_update_id", event.getString("gcm_update_id"))
                .withValue("e_ut", event.getString("e_ut"))
                .withValue("del", event.optString("del", "0"))
                .withValue("pid_1_red", event.optString("pid_1_red", "0"))
                .withValue("pid_2_red", event.optString("pid_2_red", "0"))
                .withValue("prop_livestats", event.optString("prop_livestats", String.valueOf(9)))
                .build();
        // All values go in as strings; SQLite's INTEGER affinity stores numeric text such as "12"
        // as an integer. Because eid is UNIQUE with ON CONFLICT REPLACE, inserting an eid that
        // already exists replaces the old row.
        operations.add(operation);

        // Team operations are appended after the event insert, so in a batch they run after it.
        // has() alone is not enough, since a "teams" value that is not an array makes optJSONArray
        // return null.
        if (event.has("teams") && event.optJSONArray("teams") != null) {
            TeamsContract.parseTeamsList(event.getJSONArray("teams"), operations);
        }
    }

    /**
     * The DEFAULT values for del, pid_1_red, pid_2_red and prop_livestats equal the fallbacks used
     * in addEventOperation, so rows read the same whether or not the JSON carried those keys.
     */
    public static String createTableSql() {
        // language=SQL
        return "CREATE TABLE v3_events (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, eid INTEGER(10) NOT NULL, sp_tid INTEGER(8), tournamentFK INTEGER(10), tournament_name TEXT(255), tournament_stageFK INTEGER(10), gender TEXT(10), countryFK INTEGER(5), status_type TEXT(32), status_descFK INTEGER(5), start_ts INTEGER(10), pid_1 INTEGER(8), pid_1_score TEXT(5), pid_2_score TEXT(5), pid_2 INTEGER(8), checkins_count INTEGER(10), likes_count INTEGER(10), ratings_avg INTEGER(3), analysis_count INTEGER(10), bet_1_avg INTEGER(3), bet_x_avg INTEGER(3), bet_2_avg INTEGER(3), bets_count INTEGER(10), prop_live TEXT(1), prop_h1started_ts INTEGER(10), prop_h2started_ts INTEGER(10), prop_venue_name TEXT(128), prop_refereeFK INTEGER(8), prop_referee_name TEXT(128), prop_lineup_confirmed TEXT(1), prop_round INTEGER(3), prop_spectators INTEGER(8), gcm_update_id INTEGER(10), e_ut INTEGER(10), del TEXT(1) DEFAULT 0, pid_1_red INTEGER(3) DEFAULT 0, pid_2_red INTEGER(3) DEFAULT 0, prop_livestats INTEGER(3) DEFAULT 9, UNIQUE (eid) ON CONFLICT REPLACE )";
    }

}
