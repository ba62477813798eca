/*
 * Collects team URIs for the local provider and the remote API, parses team JSON into insert
 * operations, and defines the teams table. parseTeam is the shared entry point that
 * StandingsContract and PopularContract also call for nested teams, and parseTeamsList applies it
 * to each element of an array; operations are only appended to the caller's list.
 */
package com.privania.android.database.tables;

import android.content.ContentProviderOperation;
import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schema for the teams container.
 *
 */
public class TeamsContract extends BaseContract {

    public static Uri getTeamsUri() {
        return getContentUri().buildUpon()
                .appendPath("teams")
                .build();
    }

    /**
     * A separate local path, tournaments_teams, that is not a child of teams.
     */
    public static Uri getTournamentsTeamsUri() {
        return getContentUri().buildUpon()
                .appendPath("tournaments_teams")
                .build();
    }

    /**
     * Nested under teams, giving teams/popular; getTeamUriById with pid "popular" builds the same
     * URI.
     */
    public static Uri getPopularTeamsUri() {
        return getTeamsUri().buildUpon()
                .appendPath("popular")
                .build();
    }

    /**
     * Remote root for team endpoints, the API URI plus teams; the follow, country and by-id URLs
     * below all extend it.
     */
    public static Uri getApiTeamsUri() {
        return getApiUri().buildUpon()
                .appendPath("teams")
                .build();
    }

    public static Uri getFollowTeamsUri() {
        return getApiTeamsUri().buildUpon()
                .appendPath("follow")
                .build();
    }

    /**
     * Yields teams/countries/<code>/top under the API root; getCountryPopularTeamsUri differs only
     * in its last segment, popular.
     */
    public static Uri getCountryTopTeamsUri(String code) {
        return getApiTeamsUri().buildUpon()
                .appendPath("countries")
                .appendPath(code)
                .appendPath("top")
                .build();
    }

    public static Uri getTeamUriById(String pid) {
        return getTeamsUri().buildUpon()
                .appendPath(pid)
                .build();
    }

    public static Uri getApiTeamUriById(String teamId) {
        return getApiTeamsUri().buildUpon()
                .appendPath(teamId)
                .build();
    }

    public static Uri getCountryPopularTeamsUri(String code) {
        return getApiTeamsUri().buildUpon()
                .appendPath("countries")
                .appendPath(code)
                .appendPath("popular")
                .build();
    }

    /**
     * Null or non-object elements are skipped; a missing field throws and stops the loop after the
     * teams already appended.
     */
    public static void parseTeamsList(JSONArray array, ArrayList<ContentProviderOperation> ops) throws JSONException {
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject object = array.optJSONObject(i);
            parseTeam(object, ops);
        }
    }

    public static void parseTeam(JSONObject object, ArrayList<ContentProviderOperation> ops) throws JSONException {
        if (ops != null && object != null) {
            // All fourteen fields must be present; image paths and color_code are stored as given,
            // and numeric fields go in as text converted by column affinity.
            ops.add(ContentProviderOperation.newInsert(TeamsContract.getTeamsUri())
                    .withValue("pid", object.getString("pid"))
                    .withValue("gender", object.getString("gender"))
                    .withValue("countryFK", object.getString("countryFK"))
                    .withValue("p_name", object.getString("p_name"))
                    .withValue("o_name", object.getString("o_name"))
                    .withValue("s_name", object.getString("s_name"))
                    .withValue("image_16", object.getString("image_16"))
                    .withValue("image_32", object.getString("image_32"))
                    .withValue("image_70", object.getString("image_70"))
                    .withValue("image_background", object.getString("image_background"))
                    .withValue("color_code", object.getString("color_code"))
                    .withValue("next_gameday", object.getString("next_gameday"))
                    .withValue("followers_count", object.getString("followers_count"))
                    .withValue("te_ut", object.getString("te_ut"))
                    .build());
        }
    }

    /**
     * Teams are unique by pid with REPLACE, so of several copies of a team in one batch, whether
     * from a list, a standing or a popular entry, the last one applied is kept.
     */
    public static String getCreateTableStatement() {
        return "CREATE TABLE "
                + "v3_teams"
                + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + " NOT NULL, "
                + "pid INTEGER(8) NOT NULL, "
                + "gender TEXT(10), "
                + "countryFK INTEGER(5), "
                + "p_name TEXT(128), "
                + "o_name TEXT(128), "
                + "s_name TEXT(24), "
                + "image_16 TEXT(255), "
                + "image_32 TEXT(255), "
                + "image_70 TEXT(255), "
                + "image_background TEXT(255), "
                + "color_code TEXT(6), "
                + "next_gameday INTEGER(10), "
                + "followers_count INTEGER(10), "
                + "te_ut INTEGER(10), "
                + "UNIQUE (pid) ON CONFLICT REPLACE"
                + " )";
    }
}
