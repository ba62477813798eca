/*
 * Stores and presents match lineups. It builds content URIs for the v3_event_lineups table and for
 * one event's lineups, turns JSON lineup records into queued insert operations, supplies the
 * CREATE TABLE statement and maps a position number to a localized name. When a lineup record
 * carries a player object, that object is passed with the same list to PlayersContract.parsePlayer
 * after the lineup insert is queued.
 */
package com.privania.android.b.a.events;

import android.content.ContentProviderOperation;
import android.content.res.Resources;
import android.net.Uri;

import com.privania.android.R;
import com.privania.android.database.tables.PlayersContract;
import com.privania.android.database.tables.BaseContract;
import com.privania.android.db.events.MatchEventsContract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineupTable extends BaseContract {

    public static Uri getLineupsUri() {
        return getContentUri().buildUpon()
                .appendPath("lineups")
                .build();
    }

    /**
     * Gives <content uri>/lineups/<lineupID>.
     */
    public static Uri getLineupUri(String lineupID) {
        return getLineupsUri().buildUpon()
                .appendPath(lineupID)
                .build();
    }

    /**
     * Example: matchID "5" yields the live event URI for "5" followed by /lineups.
     */
    public static Uri getLineupsForMatchUri(String matchID) {
        return MatchEventsContract.liveEventUriById(matchID).buildUpon()
                .appendPath("lineups")
                .build();
    }

    /**
     * response must be non-null; elements that are not JSON objects come back null from
     * optJSONObject and are skipped by the null check in addLineup.
     */
    public static void addLineups(JSONArray response, ArrayList<ContentProviderOperation> insertBatches) throws JSONException {
        int lineupsNumber = response.length();
        for (int i = 0; i < lineupsNumber; i++)
            addLineup(response.optJSONObject(i), insertBatches);
    }

    public static void addLineup(JSONObject lineup, ArrayList<ContentProviderOperation> insertBatches) throws JSONException {
        if (insertBatches == null || lineup == null)
            return;
        // The lineup fields may be wrapped in a "lineup" object; the player stays on the outer object
        JSONObject lineupData = lineup;
        // isNull is true for JSON null, so a "lineup": null entry keeps reading the fields from
        // the outer object.
        if (lineup.has("lineup"))
            if (!lineup.isNull("lineup"))
                lineupData = lineup.optJSONObject("lineup");
        // PLAYER_FK reads and stores the key player_id. SYNC is always 1 on this path, while rows
        // created without it get the table default of 0. A missing key throws JSONException before
        // the insert is queued.
        insertBatches.add(ContentProviderOperation.newInsert(getLineupsUri())
                .withValue(LineupColumns.LINEUP_ID, lineupData.getString(LineupColumns.LINEUP_ID))
                .withValue(LineupColumns.EID, lineupData.getString(LineupColumns.EID))
                .withValue(LineupColumns.PID, lineupData.getString(LineupColumns.PID))
                .withValue(LineupColumns.PLAYER_FK, lineupData.getString(LineupColumns.PLAYER_FK))
                .withValue(LineupColumns.LINEUP_TYPE, lineupData.getString(LineupColumns.LINEUP_TYPE))
                .withValue(LineupColumns.SHIRT_NUMBER, lineupData.getString(LineupColumns.SHIRT_NUMBER))
                .withValue(LineupColumns.POSITION, lineupData.getString(LineupColumns.POSITION))
                .withValue(LineupColumns.EL_UT, lineupData.getString(LineupColumns.EL_UT))
                .withValue(LineupColumns.SYNC, 1)
                .build());
        // has is true for a JSON null player as well, and getJSONObject then throws JSONException
        // after the lineup insert is already queued, so player must be an object whenever it is
        // present.
        if (lineup.has("player")) {
            JSONObject playerJSON = lineup.getJSONObject("player");
            PlayersContract.parsePlayer(playerJSON, insertBatches);
        }
    }

    public static String createTableSql() {
        // ON CONFLICT REPLACE on the unique lineup_id makes a reloaded lineup replace its earlier
        // row, which then gets a new _id; SQLite ignores the declared sizes.
        return "CREATE TABLE v3_event_lineups ("
                + LineupColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + LineupColumns.LINEUP_ID + " INTEGER(10) NOT NULL, "
                + LineupColumns.EID + " INTEGER(10) DEFAULT 0, "
                + LineupColumns.PID + " INTEGER(8) DEFAULT 0, "
                + LineupColumns.PLAYER_FK + " INTEGER(8), "
                + LineupColumns.LINEUP_TYPE + " INTEGER(4) DEFAULT 0, "
                + LineupColumns.SHIRT_NUMBER + " INTEGER(4) DEFAULT 0, "
                + LineupColumns.POSITION + " INTEGER(4) DEFAULT 0, "
                + LineupColumns.EL_UT + " INTEGER(10) DEFAULT 0, "
                + LineupColumns.SYNC + " INTEGER(10) DEFAULT 0, "
                + "UNIQUE (" + LineupColumns.LINEUP_ID + ") ON CONFLICT REPLACE )";
    }

    /**
     * Numbers 1 to 5, 7 to 10 and 13 have their own strings. Every other number, including 6, 11,
     * 0 or a negative one, falls to the default and gets position_name_6.
     */
    public static String getPositionName(Resources resources, int number) {
        String positionName;
        switch (number) {
            case 1: {
                positionName = resources.getString(R.string.position_name_1);
                break;
            }
            case 2: {
                positionName = resources.getString(R.string.position_name_2);
                break;
            }
            case 3: {
                positionName = resources.getString(R.string.position_name_3);
                break;
            }
            case 4: {
                positionName = resources.getString(R.string.position_name_4);
                break;
            }
            case 5: {
                positionName = resources.getString(R.string.position_name_5);
                break;
            }
            case 7: {
                positionName = resources.getString(R.string.position_name_7);
                break;
            }
            case 8: {
                positionName = resources.getString(R.string.position_name_8);
                break;
            }
            case 9: {
                positionName = resources.getString(R.string.position_name_9);
                break;
            }
            case 10: {
                positionName = resources.getString(R.string.position_name_10);
                break;
            }
            case 13: {
                positionName = resources.getString(R.string.position_name_13);
                break;
            }
            default: {
                positionName = resources.getString(R.string.position_name_6);
                break;
            }
        }
        return positionName;
    }
}
