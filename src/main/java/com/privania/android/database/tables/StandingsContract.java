/*
 * Converts standings JSON into insert operations for the standings table and for each row's team,
 * supplies the standings URIs and DDL, and maps a standing's code to a color resource.
 * parseStandingsList hands each array element to parseStanding, which appends the standing insert
 * and then the team insert to the caller's list; nothing is applied until the caller runs that
 * list.
 */
package com.privania.android.database.tables;

import android.content.ContentProviderOperation;
import android.content.res.Resources;
import android.net.Uri;

import com.privania.android.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandingsContract extends BaseContract {

    public static Uri getStandingsUri() {
        return getContentUri().buildUpon()
                .appendPath("standings")
                .build();
    }

    /**
     * standingId becomes the last, encoded path segment under standings.
     */
    public static Uri getStandingsUriById(String standingId) {
        return getStandingsUri().buildUpon()
                .appendPath(standingId)
                .build();
    }

    /**
     * Null or non-object elements are skipped; a missing required field throws and stops the loop,
     * leaving the earlier operations in the list.
     */
    public static void parseStandingsList(JSONArray array, ArrayList<ContentProviderOperation> ops) throws JSONException {
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject object = array.optJSONObject(i);
            parseStanding(object, ops);
        }
    }

    /**
     * Only the eight listed codes get a color. Any other value, including the 0 that parseStanding
     * stores when code is absent, falls through to the transparent resource; code 115, for
     * example, returns the material_green_300 color.
     */
    public static int getStandingColor(int code, Resources res) {
        int color;
        switch (code) {
            case 10:
                color = res.getColor(R.color.material_blue_700);
                break;
            case 15:
                color = res.getColor(R.color.material_blue_300);
                break;
            case 20:
                color = res.getColor(R.color.material_deep_orange_700);
                break;
            case 25:
                color = res.getColor(R.color.material_deep_orange_300);
                break;
            case 110:
                color = res.getColor(R.color.material_green_700);
                break;
            case 115:
                color = res.getColor(R.color.material_green_300);
                break;
            case 120:
                color = res.getColor(R.color.material_red_700);
                break;
            case 125:
                color = res.getColor(R.color.material_red_300);
                break;
            default:
                color = res.getColor(R.color.transparent);
                break;
        }
        return color;
    }

    public static void parseStanding(JSONObject object, ArrayList<ContentProviderOperation> ops) throws JSONException {
        if (ops != null && object != null) {

            // the standing is either nested or the object itself
            JSONObject standing;
            // A standing nested under a non-null standing key takes priority; otherwise the fields
            // are read from the object itself, so both response shapes are accepted.
            if (object.has("standing") && !object.isNull("standing")) {
                standing = object.optJSONObject("standing");
            } else {
                standing = object;
            }

            // Fifteen fields are required and read with getString; only code is optional,
            // defaulting to "0" to match the column default, and sync is always 1.
            ops.add(ContentProviderOperation.newInsert(StandingsContract.getStandingsUri())
                    .withValue("id", standing.getString("id"))
                    .withValue("sp_tid", standing.getString("sp_tid"))
                    .withValue("ts_id", standing.getString("ts_id"))
                    .withValue("ts_name", standing.getString("ts_name"))
                    .withValue("filter", standing.getString("filter"))
                    .withValue("last", standing.getString("last"))
                    .withValue("pid", standing.getString("pid"))
                    .withValue("points", standing.getString("points"))
                    .withValue("played", standing.getString("played"))
                    .withValue("wins", standing.getString("wins"))
                    .withValue("draws", standing.getString("draws"))
                    .withValue("defeits", standing.getString("defeits"))
                    .withValue("goals_for", standing.getString("goals_for"))
                    .withValue("goals_against", standing.getString("goals_against"))
                    .withValue("st_ut", standing.getString("st_ut"))
                    .withValue("sync", 1)
                    .withValue("code", standing.optString("code", "0"))
                    .build());

            // optional team object
            if (object.has("team")) {
                // The team is taken from the outer object even when the standing was nested, and
                // its insert is queued after the standing's.
                JSONObject team = object.getJSONObject("team");
                TeamsContract.parseTeam(team, ops);
            }
        }
    }

    /**
     * Rows are unique by id with REPLACE, so a refreshed standing with the same id replaces the
     * older row wholesale and gets a new _id.
     */
    public static String getCreateTableStatement() {
        return "CREATE TABLE "
                + "v3_standings"
                + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + " NOT NULL, "
                + "id INTEGER(10) NOT NULL, "
                + "sp_tid INTEGER(8) DEFAULT 0, "
                + "ts_id INTEGER(10) DEFAULT 0, "
                + "ts_name TEXT(128), "
                + "filter TEXT(16), "
                + "last TEXT(16), "
                + "pid INTEGER(8) DEFAULT 0, "
                + "points INTEGER(5) DEFAULT 0, "
                + "played INTEGER(3) DEFAULT 0, "
                + "wins INTEGER(3) DEFAULT 0, "
                + "draws INTEGER(3) DEFAULT 0, "
                + "defeits INTEGER(3) DEFAULT 0, "
                + "goals_for INTEGER(5) DEFAULT 0, "
                + "goals_against INTEGER(5) DEFAULT 0, "
                + "st_ut INTEGER(10) DEFAULT 0, "
                + "sync INTEGER(10) DEFAULT 0, "
                + "code INTEGER(5) DEFAULT 0, "
                + "UNIQUE (id) ON CONFLICT REPLACE"
                + " )";
    }
}
