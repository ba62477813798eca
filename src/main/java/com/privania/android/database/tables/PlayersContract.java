/*
 * Covers player rows: local URIs for the list or one player, reading the id back from a URI,
 * turning a player JSON object into an insert operation, and the DDL. CardsContract.parseCard also
 * calls parsePlayer for the player nested in a card, so both feeds write through the same field
 * list.
 */
package com.privania.android.database.tables;

import android.content.ContentProviderOperation;
import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayersContract extends BaseContract {

    public static Uri getPlayersUri() {
        return getContentUri().buildUpon()
                .appendPath("players")
                .build();
    }

    /**
     * The pid becomes the last, encoded path segment; getIdFromUri reads it back as segment 1.
     */
    public static Uri getPlayersUriById(String pid) {
        return getPlayersUri().buildUpon()
                .appendPath(pid)
                .build();
    }

    /**
     * Segment 0 is players and segment 1 the id; a URI without an id segment makes get(1) throw.
     */
    public static String getIdFromUri(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    /**
     * A null object or null list does nothing. All seventeen fields are required: one missing key
     * throws JSONException before add runs, so no operation is appended for this player.
     */
    public static void parsePlayer(JSONObject object, ArrayList<ContentProviderOperation> ops) throws JSONException {
        if (ops != null && object != null) {
            ops.add(ContentProviderOperation.newInsert(PlayersContract.getPlayersUri())
                    .withValue("player_id", object.getString("player_id"))
                    .withValue("p_name", object.getString("p_name"))
                    .withValue("o_name", object.getString("o_name"))
                    .withValue("s_name", object.getString("s_name"))
                    .withValue("type", object.getString("type"))
                    .withValue("gender", object.getString("gender"))
                    .withValue("countryFK", object.getString("countryFK"))
                    .withValue("ratings_overall", object.getString("ratings_overall"))
                    .withValue("ratings_last_5_games", object.getString("ratings_last_5_games"))
                    .withValue("height", object.getString("height"))
                    .withValue("weight", object.getString("weight"))
                    .withValue("birth_date", object.getString("birth_date"))
                    .withValue("image", object.getString("image"))
                    .withValue("facebook", object.getString("facebook"))
                    .withValue("instagram", object.getString("instagram"))
                    .withValue("twitter", object.getString("twitter"))
                    .withValue("p_ut", object.getString("p_ut"))
                    .build());
        }
    }

    /**
     * parsePlayer always supplies every column, so the DEFAULT 50 ratings and DEFAULT 0 values
     * never take effect for its rows; rows are unique by player_id, and REPLACE swaps the whole
     * row, so a later feed overwrites every column of an earlier one.
     */
    public static String getCreateTableStatement() {
        return "CREATE TABLE "
                + "v3_players"
                + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + " NOT NULL, "
                + "player_id INTEGER(8) NOT NULL, "
                + "p_name TEXT(255), "
                + "o_name TEXT(255), "
                + "s_name TEXT(48), "
                + "type TEXT(24), "
                + "gender TEXT(10), "
                + "countryFK INTEGER(5) ,"
                + "ratings_overall INTEGER(3) DEFAULT 50, "
                + "ratings_last_5_games INTEGER(3) DEFAULT 50, "
                + "height INTEGER(3) DEFAULT 0,"
                + "weight INTEGER(3) DEFAULT 0,"
                + "birth_date TEXT(10), "
                + "image TEXT(255), "
                + "facebook TEXT(64), "
                + "instagram TEXT(64), "
                + "twitter TEXT(64), "
                + "p_ut INTEGER(10) DEFAULT 0 ,"
                + "UNIQUE (player_id) ON CONFLICT REPLACE"
                + " )";
    }

}
