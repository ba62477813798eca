/*
 * Turns card-stat JSON into insert operations for the cards table and, when present, for the
 * nested player, and supplies the cards URIs and DDL. parseCards hands each array element to
 * parseCard, which appends to the caller's list. Nothing is applied here, so the caller must run
 * the list as a batch, in which each card insert comes before its player insert.
 */
package com.privania.android.database.tables;

import android.content.ContentProviderOperation;
import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardsContract extends BaseContract {

    public static Uri getCardsUri() {
        return getContentUri().buildUpon()
                .appendPath("cards")
                .build();
    }

    public static Uri getCardsUriById(String id) {
        return getCardsUri().buildUpon()
                .appendPath(id)
                .build();
    }

    /**
     * Elements that are not JSON objects come back null from optJSONObject and parseCard skips
     * them; a missing field throws and stops the loop, leaving the operations already added in the
     * list.
     */
    public static void parseCards(JSONArray array, ArrayList<ContentProviderOperation> ops) throws JSONException {
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject object = array.optJSONObject(i);
            parseCard(object, ops);
        }
    }

    public static void parseCard(JSONObject object, ArrayList<ContentProviderOperation> ops) throws JSONException {
        if (ops != null && object != null) {

            JSONObject news;
            // Card fields may sit under a stats object or at the top level; the nested object is
            // used only when it is a real JSON object.
            if (object.has("stats") && object.optJSONObject("stats") != null) {
                news = object.optJSONObject("stats");
            } else {
                news = object;
            }

            // Every value is fetched with getString and stored as text, which the INTEGER columns'
            // affinity in SQLite turns into integers; sync is set to 1 for each parsed card.
            ops.add(ContentProviderOperation.newInsert(CardsContract.getCardsUri())
                    .withValue("id", news.getString("id"))
                    .withValue("sp_tid", news.getString("sp_tid"))
                    .withValue("ts_id", news.getString("ts_id"))
                    .withValue("pid", news.getString("pid"))
                    .withValue("player_id", news.getString("player_id"))
                    .withValue("yellow_cards", news.getString("yellow_cards"))
                    .withValue("red_cards", news.getString("red_cards"))
                    .withValue("cl_ut", news.getString("cl_ut"))
                    .withValue("sync", 1)
                    .build());

            // optional player object
            if (object.has("player")) {
                // The player is read from the outer object, not from stats, and a player value
                // that is not an object throws.
                JSONObject player = object.getJSONObject("player");
                PlayersContract.parsePlayer(player, ops);
            }
        }
    }

    /**
     * Cards are unique by id with REPLACE, so re-inserting a card id swaps out the stored row.
     */
    public static String getCreateTableStatement() {
        return "CREATE TABLE "
                + "v3_cardlist"
                + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + " NOT NULL, "
                + "id INTEGER(10) NOT NULL, "
                + "sp_tid INTEGER(8) DEFAULT 0, "
                + "ts_id INTEGER(10) DEFAULT 0, "
                + "pid INTEGER(8) DEFAULT 0, "
                + "player_id INTEGER(8), "
                + "yellow_cards INTEGER(3) DEFAULT 0, "
                + "red_cards INTEGER(3) DEFAULT 0, "
                + "cl_ut INTEGER(10) DEFAULT 0, "
                + "sync INTEGER(1) DEFAULT 0, "
                + "UNIQUE (id) ON CONFLICT REPLACE"
                + " )";
    }
}
