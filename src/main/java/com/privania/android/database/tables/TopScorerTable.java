/*
 * Maps top-scorer JSON onto the v3_topscorers table and builds its content URIs from the shared
 * content root. Each JSON object becomes one insert ContentProviderOperation, appended to a batch
 * the caller owns and later applies. When a scorer carries a player object, the player's
 * operations are added straight after the scorer's insert. The create statement keys rows on id
 * with replace-on-conflict, so inserting a scorer again overwrites its earlier row.
 */
package com.privania.android.database.tables;

import android.content.ContentProviderOperation;
import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopScorerTable extends BaseContract {

    public static final String TABLE_NAME = "v3_topscorers";

    public static Uri getTopScorersUri() {
        // The result is the shared content root with one extra segment, topscorers. Every insert
        // built below targets this URI.
        return getContentUri().buildUpon()
                .appendPath("topscorers").build();
    }

    // Defines a custom Uri to use when accesing top scorers for a tournament
    public static Uri getTopScorersUriFor(String sp_tid) {
        // The tournament id goes in as a single encoded path segment, so "42" gives the topscorers
        // URI followed by /42.
        return getTopScorersUri().buildUpon()
                .appendPath(sp_tid).build();
    }

    public static void addTopScorerOperations(JSONArray topscorers, ArrayList<ContentProviderOperation> batch) throws JSONException {
        int length = topscorers.length();
        for (int i = 0; i < length; i++) {
            // get values of top scorer
            JSONObject topscorer = topscorers.optJSONObject(i);
            // optJSONObject returns null for an entry that is not an object, and
            // addTopScorerOperation skips such null entries. A JSONException from any one scorer
            // stops the loop and leaves the earlier operations in the batch.
            addTopScorerOperation(topscorer, batch);
        }
    }

    public static void addTopScorerOperation(JSONObject topscorer, ArrayList<ContentProviderOperation> batch) throws JSONException {
        // A null batch or a null scorer adds nothing and raises no error.
        if (batch != null && topscorer != null) {

            JSONObject t = topscorer;
            // The scorer fields are read from a nested stats object when one is present. For
            // {"stats":{"id":7,...},"player":{...}}, id comes from stats. Without stats, the
            // fields are read from the top-level object itself.
            if (topscorer.has("stats") && topscorer.optJSONObject("stats") != null) {
                t = topscorer.optJSONObject("stats");
            }

            // create operation for this top scorer
            ContentProviderOperation operation = ContentProviderOperation.newInsert(getTopScorersUri())
                    .withValue("id", t.getString("id"))
                    .withValue("sp_tid", t.getString("sp_tid"))
                    .withValue("pid", t.getString("pid"))
                    .withValue("player_id", t.getString("player_id"))
                    .withValue("goals", t.getString("goals"))
                    .withValue("penalties", t.getString("penalties"))
                    .withValue("penalties_missed", t.getString("penalties_missed"))
                    .withValue("first_scorer", t.getString("first_scorer"))
                    .withValue("ts_ut", t.getString("ts_ut"))
                    .withValue("sync", 1)
                    .build();
            // Each getString above throws JSONException when its key is absent, so a scorer with a
            // missing field adds no operation. Number values arrive as strings, and sync is always
            // set to 1 for rows written here.
            batch.add(operation);

            // The player is read from the outer object, not from stats. getJSONObject throws when
            // player is present but is not an object.
            if (topscorer.has("player")) {
                PlayersContract.parsePlayer(topscorer.getJSONObject("player"), batch);
            }
        }
    }

    /**
     * String values inserted by addTopScorerOperation are stored as numbers, because SQLite's
     * INTEGER affinity converts numeric text such as "3".
     */
    public static String getCreateTableStatement() {
        StringBuilder statementStringBuilder = new StringBuilder();
        statementStringBuilder.append("CREATE TABLE ");
        statementStringBuilder.append(TABLE_NAME);
        statementStringBuilder.append(" (");
        statementStringBuilder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
        // top scorer unique id
        statementStringBuilder.append("id INTEGER(10) NOT NULL, ");
        // tournament foreign key
        statementStringBuilder.append("sp_tid INTEGER(8) DEFAULT 0, ");
        // team foreign key, defaults to 0
        statementStringBuilder.append("pid INTEGER(8) DEFAULT 0, ");
        // player foreign key
        statementStringBuilder.append("player_id INTEGER(8) NOT NULL, ");
        statementStringBuilder.append("goals INTEGER(5) DEFAULT 0, ");
        statementStringBuilder.append("penalties INTEGER(3) DEFAULT 0, ");
        statementStringBuilder.append("penalties_missed INTEGER(3) DEFAULT 0, ");
        statementStringBuilder.append("first_scorer INTEGER(3) DEFAULT 0, ");
        // unix timestamp of last update to this top scorer entry
        statementStringBuilder.append("ts_ut INTEGER(10) DEFAULT 0, ");
        statementStringBuilder.append("sync INTEGER(10) DEFAULT 0, ");
        // On a duplicate id, SQLite deletes the old row and inserts the new one, so the replaced
        // row gets a fresh _id.
        statementStringBuilder.append("UNIQUE (id) ON CONFLICT REPLACE");
        statementStringBuilder.append(" )");
        return statementStringBuilder.toString();
    }
}
