/*
 * Maps tournament JSON onto the v3_tournaments table and builds two groups of URIs. Some hang
 * under the local content root, the others under the API root for user, follow and country
 * requests. addTournamentOperations walks a JSON array and hands each element to
 * addTournamentOperation. That method appends one insert operation per tournament to a batch the
 * caller owns. The create statement keys rows on sp_tid with replace-on-conflict, so each insert
 * for a known tournament replaces its stored row.
 */
package com.privania.android.database.tables;

import android.content.ContentProviderOperation;
import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentTable extends BaseContract {

    public static final String TABLE_NAME = "v3_tournaments";

    public static Uri getTournamentsUri() {
        // The tournaments segment here hangs under the content root. getUserTournamentsUri adds
        // the same segment under the API root instead.
        return getContentUri().buildUpon()
                .appendPath("tournaments").build();
    }

    public static Uri getUserTournamentsUri() {
        // This API-root path is the base for the follow, per-tournament and country URIs below.
        return getApiUri().buildUpon()
                .appendPath("tournaments").build();
    }

    public static Uri getFollowTournamentsUri() {
        // The follow segment is appended to the API tournaments path, not to the content path.
        return getUserTournamentsUri().buildUpon()
                .appendPath("follow").build();
    }

    public static Uri getTournamentUri(String sp_tid) {
        // sp_tid is appended as one encoded segment, for example "12" gives the content
        // tournaments path followed by /12.
        return getTournamentsUri().buildUpon()
                .appendPath(sp_tid).build();
    }

    public static Uri getPopularTournamentsUri() {
        // popular is a fixed segment at the same depth where getTournamentUri places an sp_tid.
        return getTournamentsUri().buildUpon()
                .appendPath("popular").build();
    }

    public static Uri getUserTournamentUri(String sp_tid) {
        return getUserTournamentsUri().buildUpon()
                .appendPath(sp_tid).build();
    }

    public static Uri getCountryTournamentsUri(String code) {
        // Two segments are added in order, so code "de" yields the API tournaments path followed
        // by /countries/de.
        return getUserTournamentsUri().buildUpon()
                .appendPath("countries").appendPath(code).build();
    }

    public static Uri getCountryPopularTournamentsUri(String code) {
        // This extends the country URI, giving /countries/{code}/popular under the API tournaments
        // path.
        return getCountryTournamentsUri(code).buildUpon()
                .appendPath("popular").build();
    }

    public static void addTournamentOperations(JSONArray tournaments, ArrayList<ContentProviderOperation> batch) throws JSONException {
        int length = tournaments.length();
        for (int i = 0; i < length; i++) {
            // get values of tournament
            JSONObject tournament = tournaments.optJSONObject(i);
            // A non-object entry comes back from optJSONObject as null and is skipped by
            // addTournamentOperation. The first JSONException ends the loop with the earlier
            // operations already in the batch.
            addTournamentOperation(tournament, batch);
        }
    }

    public static void addTournamentOperation(JSONObject tournament, ArrayList<ContentProviderOperation> batch) throws JSONException {
        // A null batch or a null tournament adds nothing and raises no error.
        if (batch != null && tournament != null) {

            // create operation for this tournament
            ContentProviderOperation operation = ContentProviderOperation.newInsert(getTournamentsUri())
                    .withValue("sp_tid", tournament.getString("sp_tid"))
                    .withValue("gender", tournament.getString("gender"))
                    .withValue("countryFK", tournament.getString("countryFK"))
                    .withValue("confederation", tournament.getString("confederation"))
                    .withValue("division", tournament.getString("division"))
                    .withValue("name", tournament.getString("name"))
                    .withValue("name_official", tournament.getString("name_official"))
                    .withValue("image_16", tournament.getString("image_16"))
                    .withValue("image_32", tournament.getString("image_32"))
                    .withValue("image_70", tournament.getString("image_70"))
                    .withValue("image_background", tournament.getString("image_background"))
                    .withValue("color_code", tournament.getString("color_code"))
                    .withValue("so_web", tournament.getString("so_web"))
                    .withValue("so_facebook", tournament.getString("so_facebook"))
                    .withValue("so_youtube", tournament.getString("so_youtube"))
                    .withValue("so_twitter", tournament.getString("so_twitter"))
                    .withValue("so_instagram", tournament.getString("so_instagram"))
                    .withValue("next_gameday", tournament.getString("next_gameday"))
                    .withValue("followers_count", tournament.getString("followers_count"))
                    .withValue("to_ut", tournament.getString("to_ut"))
                    .withValue("sync", 1)
                    .build();
            // All twenty fields read above go through getString, so any one missing key throws
            // before this add and the tournament is left out. Numbers are passed on as strings,
            // and sync is fixed at 1.
            batch.add(operation);
        }
    }

    /**
     * INTEGER affinity lets SQLite store the string values from addTournamentOperation as numbers.
     * The order of so_twitter and so_youtube here differs from the insert order, which does no
     * harm because values are matched by column name.
     */
    public static String getCreateTableStatement() {
        StringBuilder statementStringBuilder = new StringBuilder();
        statementStringBuilder.append("CREATE TABLE ");
        statementStringBuilder.append(TABLE_NAME);
        statementStringBuilder.append(" (");
        statementStringBuilder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
        // tournament unique id
        statementStringBuilder.append("sp_tid INTEGER(8) NOT NULL, ");
        statementStringBuilder.append("gender TEXT(10), ");
        statementStringBuilder.append("countryFK INTEGER(5), ");
        statementStringBuilder.append("confederation TEXT(255), ");
        statementStringBuilder.append("division INTEGER(4), ");
        statementStringBuilder.append("name TEXT(255), ");
        statementStringBuilder.append("name_official TEXT(255), ");
        statementStringBuilder.append("image_16 TEXT(255), ");
        statementStringBuilder.append("image_32 TEXT(255), ");
        statementStringBuilder.append("image_70 TEXT(255), ");
        statementStringBuilder.append("image_background TEXT(255), ");
        statementStringBuilder.append("color_code TEXT(6), ");
        statementStringBuilder.append("so_web TEXT(128), ");
        statementStringBuilder.append("so_facebook TEXT(64), ");
        statementStringBuilder.append("so_twitter TEXT(64), ");
        statementStringBuilder.append("so_youtube TEXT(64), ");
        statementStringBuilder.append("so_instagram TEXT(64), ");
        statementStringBuilder.append("next_gameday INTEGER(10), ");
        statementStringBuilder.append("followers_count INTEGER(10), ");
        // unix timestamp of last update to this tournament entry
        statementStringBuilder.append("to_ut INTEGER(10), ");
        statementStringBuilder.append("sync INTEGER(5) DEFAULT 0, ");
        // On a repeated sp_tid, SQLite removes the stored row before inserting, so the row gets a
        // new _id and loses any column left out of the insert.
        statementStringBuilder.append("UNIQUE (sp_tid) ON CONFLICT REPLACE");
        statementStringBuilder.append(" )");
        return statementStringBuilder.toString();
    }
}
