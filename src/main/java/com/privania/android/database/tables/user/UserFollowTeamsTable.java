/*
 * Builds user and authenticated-user URIs for followed teams, turns server JSON into content
 * provider inserts, and supplies the SQL for the v3_user_follow_teams table. addTeams passes each
 * array element to addTeam. addTeam hands an embedded team to TeamsContract.parseTeam and then, if
 * a follow object is present, queues a follow row carrying points totals and the ufte_ut value.
 * saveMaxTeamUpdate records a value under the ufte_max key in SettingsStore. Rows are unique per
 * (uid, pid), so newer follow data replaces older rows.
 */
package com.privania.android.database.tables.user;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;

import com.privania.android.database.tables.BaseContract;
import com.privania.android.database.tables.TeamsContract;
import com.privania.android.database.tables.UserTable;
import com.privania.android.utils.SettingsStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowTeamsTable extends BaseContract {

	/**
	 * Follow rows are inserted here, under getUserUri. teamsUri builds on getAuthUserUri.
	 */
	public static Uri userTeamsUri(String uid) {
        return UserTable.getUserUri(uid).buildUpon().appendPath("teams").build();
    }
    
	public static Uri teamsUri(String uid) {
		return UserTable.getAuthUserUri(uid).buildUpon().appendPath("teams").build();
	}
	
	/**
	 * The ufteUt value becomes the since query parameter. For example, 1200 gives the teams URI
	 * with since=1200.
	 */
	public static Uri teamsSince(String uid, int ufteUt) {
        return teamsUri(uid).buildUpon().appendQueryParameter("since", String.valueOf(ufteUt)).build();
    }
	
	/**
	 * Non-object elements come back null from optJSONObject and are skipped in addTeam. An empty
	 * array queues nothing.
	 */
	public static void addTeams(JSONArray json, ArrayList<ContentProviderOperation> operations) throws JSONException {
		int count = json.length();
		for (int i = 0; i < count; i++) {
			addTeam(json.optJSONObject(i), operations);
		}
	}
	
	public static void addTeam(JSONObject json, ArrayList<ContentProviderOperation> operations) throws JSONException {
		if (operations == null || json == null) return;
		// The team and follow parts are independent, so an object with only one of them still
		// queues that one.
		if (json.has("team")) {
			TeamsContract.parseTeam(json.getJSONObject("team"), operations);
		}
		// The team operations, when present, are queued before this follow row.
		if (json.has("follow")) {
			// getJSONObject and each getString below throw JSONException on a wrong type or
			// missing key. Operations already queued for this and earlier items remain in the
			// list.
			JSONObject item = json.getJSONObject("follow");
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(userTeamsUri(item.getString("uid")));
			builder.withValue("id", item.getString("id"));
			builder.withValue("uid", item.getString("uid"));
	        builder.withValue("pid", item.getString("pid"));
			builder.withValue("following_status", item.getString("following_status"));
			builder.withValue("points_overall", item.getString("points_overall"));
			builder.withValue("points_last_30_days", item.getString("points_last_30_days"));
			builder.withValue("ufte_ut", item.getString("ufte_ut"));
			// sync is passed as the integer 1 here, while the column is declared TEXT(1). SQLite
			// stores it under that column's affinity.
			builder.withValue("sync", 1);
	        operations.add(builder.build());
		}
	}
	
	/**
	 * The value is stored as given, under the ufte_max key.
	 */
	public static void saveMaxTeamUpdate(Context context, String update) {
        SettingsStore.putString(context, "ufte_max", update);
    }
	
	/**
	 * uid and pid are NOT NULL. Both point totals and ufte_ut default to 0, and sync defaults to
	 * 1.
	 */
	public static String createTableSql() {
		StringBuilder builder = new StringBuilder("CREATE TABLE ");
        builder.append("v3_user_follow_teams");
        builder.append(" (");
        builder.append("_id");
        builder.append(" INTEGER PRIMARY KEY");
        builder.append(" AUTOINCREMENT");
        builder.append(" NOT NULL");
        builder.append(", ");
        builder.append("id");
        builder.append(" INTEGER");
        builder.append("(");
        builder.append(10);
        builder.append(")");
        builder.append(" DEFAULT 0");
        builder.append(", ");
        builder.append("uid");
        builder.append(" INTEGER");
        builder.append("(");
        builder.append(10);
        builder.append(")");
        builder.append(" NOT NULL");
        builder.append(", ");
        builder.append("pid");
        builder.append(" INTEGER");
        builder.append("(");
        builder.append(8);
        builder.append(")");
        builder.append(" NOT NULL");
        builder.append(", ");
        builder.append("following_status");
        builder.append(" TEXT(1) DEFAULT 0");
        builder.append(", ");
        builder.append("points_overall");
        builder.append(" INTEGER");
        builder.append("(");
        builder.append(10);
        builder.append(")");
        builder.append(" DEFAULT 0");
        builder.append(", ");
        builder.append("points_last_30_days");
        builder.append(" INTEGER");
        builder.append("(");
        builder.append(10);
        builder.append(")");
        builder.append(" DEFAULT 0");
        builder.append(", ");
        builder.append("ufte_ut");
        builder.append(" INTEGER");
        builder.append("(");
        builder.append(10);
        builder.append(")");
        builder.append(" DEFAULT 0");
        builder.append(", ");
        builder.append("sync");
        builder.append(" TEXT(1) DEFAULT 1");
        // ON CONFLICT REPLACE on (uid, pid) turns a repeated follow insert for the same user and
        // team into a delete plus an insert with a new _id.
        builder.append(", UNIQUE (");
        builder.append("uid");
        builder.append(" ASC, ");
        builder.append("pid");
        builder.append(" ASC) ON CONFLICT REPLACE");
        builder.append(" )");
        return builder.toString();
	}
	
}
