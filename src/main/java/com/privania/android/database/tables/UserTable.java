/*
 * Maps user JSON onto the v3_users table and builds user URIs under two roots. The content root
 * covers locally stored users, and the API root covers authenticated requests. addUserOperation
 * turns one JSON user into an insert operation appended to a batch the caller owns. The create
 * statement makes uid unique with replace-on-conflict, so each insert for the same uid replaces
 * the earlier row.
 */
package com.privania.android.database.tables;

import android.content.ContentProviderOperation;
import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTable extends BaseContract {

    public static final String TABLE_NAME = "v3_users";

    public static Uri getUsersUri() {
        // Inserts from addUserOperation target this content-root users path.
        return getContentUri().buildUpon()
                .appendPath("users").build();
    }

    public static Uri getAuthUsersUri() {
        // This is the same users segment under the API root, which getAuthUserUri extends.
        return getApiUri().buildUpon()
                .appendPath("users").build();
    }

    public static Uri getUserUri(String uid) {
        // uid is added as one encoded segment, so "5" gives the content users path followed by /5.
        return getUsersUri().buildUpon()
                .appendPath(uid).build();
    }

    public static Uri getAuthUserUri(String uid) {
        // The result parallels getUserUri but is built on the API root, giving the API users path
        // followed by /{uid}.
        return getAuthUsersUri().buildUpon()
                .appendPath(uid).build();
    }

    public static void addUserOperation(JSONObject user, ArrayList<ContentProviderOperation> batch) throws JSONException {
        // A null batch or a null user returns without change. Otherwise each of the twenty-one
        // getString calls throws JSONException on a missing key, so one absent field means no
        // operation is added for that user.
        if (batch != null && user != null) {
            // create operation object
            ContentProviderOperation operation = ContentProviderOperation.newInsert(getUsersUri())
                    .withValue("uid", user.getString("uid"))
                    .withValue("username", user.getString("username"))
                    .withValue("name", user.getString("name"))
                    .withValue("picture", user.getString("picture"))
                    .withValue("language", user.getString("language"))
                    .withValue("country", user.getString("country"))
                    .withValue("points_overall", user.getString("points_overall"))
                    .withValue("points_last_30_days", user.getString("points_last_30_days"))
                    .withValue("friends_count", user.getString("friends_count"))
                    .withValue("followers_count", user.getString("followers_count"))
                    .withValue("tournaments_count", user.getString("tournaments_count"))
                    .withValue("teams_count", user.getString("teams_count"))
                    .withValue("posts_count", user.getString("posts_count"))
                    .withValue("predictions_count", user.getString("predictions_count"))
                    .withValue("analysis_count", user.getString("analysis_count"))
                    .withValue("checkins_count", user.getString("checkins_count"))
                    .withValue("likes_count", user.getString("likes_count"))
                    .withValue("privania_score", user.getString("privania_score"))
                    .withValue("privania_level", user.getString("privania_level"))
                    .withValue("status", user.getString("status"))
                    .withValue("uut", user.getString("uut"))
                    .build();

            // add to batch
            batch.add(operation);
        }
    }

    /**
     * Numeric strings from addUserOperation are stored as numbers under SQLite's INTEGER affinity,
     * for example "120" for points_overall. The doubled spaces after some column names are ignored
     * by the SQL parser.
     */
    public static String getCreateTableStatement() {
        StringBuilder statementStringBuilder = new StringBuilder();
        statementStringBuilder.append("CREATE TABLE ");
        statementStringBuilder.append(TABLE_NAME);
        statementStringBuilder.append(" (");
        statementStringBuilder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
        // user unique identifier
        statementStringBuilder.append("uid INTEGER(10) NOT NULL, ");
        statementStringBuilder.append("username  TEXT(128), ");
        statementStringBuilder.append("name  TEXT(255), ");
        statementStringBuilder.append("picture  TEXT(255), ");
        statementStringBuilder.append("language  TEXT(3), ");
        statementStringBuilder.append("country  TEXT(5), ");
        statementStringBuilder.append("points_overall  INTEGER(10), ");
        statementStringBuilder.append("points_last_30_days  INTEGER(10), ");
        statementStringBuilder.append("friends_count  INTEGER(5), ");
        statementStringBuilder.append("followers_count  INTEGER(10), ");
        statementStringBuilder.append("tournaments_count  INTEGER(5), ");
        statementStringBuilder.append("teams_count  INTEGER(5), ");
        statementStringBuilder.append("posts_count  INTEGER(8), ");
        statementStringBuilder.append("predictions_count  INTEGER(8), ");
        statementStringBuilder.append("analysis_count  INTEGER(5), ");
        statementStringBuilder.append("checkins_count INTEGER(8), ");
        statementStringBuilder.append("likes_count INTEGER(8), ");
        statementStringBuilder.append("privania_score  INTEGER(10), ");
        statementStringBuilder.append("privania_level  INTEGER(3), ");
        statementStringBuilder.append("status  INTEGER(3), ");
        statementStringBuilder.append("uut INTEGER(10), ");
        // Inserting a uid already present makes SQLite delete the old row and add the new one with
        // a fresh _id.
        statementStringBuilder.append("UNIQUE (uid) ON CONFLICT REPLACE");
        statementStringBuilder.append(" )");
        return statementStringBuilder.toString();
    }
}
