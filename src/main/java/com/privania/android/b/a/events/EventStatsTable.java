/*
 * Handles per-match statistics. It builds content URIs for the v3_event_stats table and for one
 * event's stats, turns a JSON array of stat records into queued insert operations, supplies the
 * CREATE TABLE statement and maps a stat type key to a localized label. Column names come from
 * StatsColumns and are also the JSON keys that are read. The seventeen keys handled by getStatText
 * are the ones ranked by StatsColumns.STAT_ORDER, in the same order, so a new stat type needs a
 * change in both places to get both a label and a rank.
 */
package com.privania.android.b.a.events;

import android.content.ContentProviderOperation;
import android.content.res.Resources;
import android.net.Uri;

import com.privania.android.R;
import com.privania.android.database.tables.BaseContract;
import com.privania.android.db.events.MatchEventsContract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventStatsTable extends BaseContract {

    public static Uri getEventStatsUri() {
        return getContentUri().buildUpon()
                .appendPath("event_stats")
                .build();
    }

    /**
     * Appends the given id as a path segment under the event_stats URI, giving <content
     * uri>/event_stats/<id>.
     */
    public static Uri getEventStatUri(String commentaryID) {
        return getEventStatsUri().buildUpon()
                .appendPath(commentaryID)
                .build();
    }

    /**
     * Example: matchID "5" gives the live event URI for "5" followed by /stats.
     */
    public static Uri getStatsUri(String matchID) {
        return MatchEventsContract.liveEventUriById(matchID).buildUpon()
                .appendPath("stats")
                .build();
    }

    /**
     * response must be non-null; any element that is not a JSON object is skipped, since
     * optJSONObject returns null for it and addEventStat ignores null.
     */
    public static void addEventStats(JSONArray response, ArrayList<ContentProviderOperation> insertBatches) throws JSONException {
        int statsNumber = response.length();
        for (int i = 0; i < statsNumber; i++)
            addEventStat(response.optJSONObject(i), insertBatches);
    }

    public static void addEventStat(JSONObject incident, ArrayList<ContentProviderOperation> insertBatches) throws JSONException {
        if (insertBatches == null || incident == null)
            return;
        // A missing key makes getString throw JSONException before this insert is added, and stats
        // queued from earlier elements stay in the list. Numeric JSON values are read as strings
        // and stored through SQLite column affinity.
        insertBatches.add(ContentProviderOperation.newInsert(getEventStatsUri())
                .withValue(StatsColumns.STAT_ID, incident.getString(StatsColumns.STAT_ID))
                .withValue(StatsColumns.EID, incident.getString(StatsColumns.EID))
                .withValue(StatsColumns.STAT_TYPE, incident.getString(StatsColumns.STAT_TYPE))
                .withValue(StatsColumns.PID1, incident.getString(StatsColumns.PID1))
                .withValue(StatsColumns.VALUE1, incident.getString(StatsColumns.VALUE1))
                .withValue(StatsColumns.PID2, incident.getString(StatsColumns.PID2))
                .withValue(StatsColumns.VALUE2, incident.getString(StatsColumns.VALUE2))
                .withValue(StatsColumns.ES_UT, incident.getString(StatsColumns.ES_UT))
                .build());
    }

    public static String createTableSql() {
        // The UNIQUE stat_id with ON CONFLICT REPLACE means reloading a stat that already exists
        // replaces the old row, giving it a new _id, instead of failing the batch.
        return "CREATE TABLE v3_event_stats ("
                + StatsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + StatsColumns.STAT_ID + " INTEGER(10) NOT NULL, "
                + StatsColumns.EID + " INTEGER(10) DEFAULT 0, "
                + StatsColumns.STAT_TYPE + " TEXT(32), "
                + StatsColumns.PID1 + " INTEGER(8) DEFAULT 0, "
                + StatsColumns.VALUE1 + " INTEGER(8) DEFAULT 0, "
                + StatsColumns.PID2 + " INTEGER(8) DEFAULT 0, "
                + StatsColumns.VALUE2 + " INTEGER(8) DEFAULT 0, "
                + StatsColumns.ES_UT + " INTEGER(10) DEFAULT 0, "
                + "UNIQUE (" + StatsColumns.STAT_ID + ") ON CONFLICT REPLACE )";
    }

    /**
     * Returns the localized label for one of the known stat keys and otherwise returns key itself,
     * so an unknown type such as "fouls" shows as the raw text "fouls". key must be non-null,
     * because a switch on a null String throws NullPointerException.
     */
    public static String getStatText(Resources resources, String key) {
        String text = key;
        switch (key) {
            case "possession": {
                text = resources.getString(R.string.game_stats_possession);
                break;
            }
            case "goal": {
                text = resources.getString(R.string.game_stats_goals);
                break;
            }
            case "shoton": {
                text = resources.getString(R.string.game_stats_shoton);
                break;
            }
            case "shotoff": {
                text = resources.getString(R.string.game_stats_shotoff);
                break;
            }
            case "blocked_shots": {
                text = resources.getString(R.string.game_stats_blocked_shots);
                break;
            }
            case "counter": {
                text = resources.getString(R.string.game_stats_counter);
                break;
            }
            case "cross": {
                text = resources.getString(R.string.game_stats_crosss);
                break;
            }
            case "offside": {
                text = resources.getString(R.string.game_stats_offside);
                break;
            }
            case "corner": {
                text = resources.getString(R.string.game_stats_corners);
                break;
            }
            case "pass": {
                text = resources.getString(R.string.game_stats_pass);
                break;
            }
            case "throwin": {
                text = resources.getString(R.string.game_stats_throwin);
                break;
            }
            case "goalkick": {
                text = resources.getString(R.string.game_stats_goalkick);
                break;
            }
            case "foulcommit": {
                text = resources.getString(R.string.game_stats_foulcommit);
                break;
            }
            case "yellow_cards": {
                text = resources.getString(R.string.game_stats_yellow_cards);
                break;
            }
            case "red_cards": {
                text = resources.getString(R.string.game_stats_red_cards);
                break;
            }
            case "subst": {
                text = resources.getString(R.string.game_stats_subst);
                break;
            }
            case "treatment": {
                text = resources.getString(R.string.game_stats_treatment);
                break;
            }
        }
        return text;
    }
}
