/*
 * Builds user and authenticated-user URIs for followed tournaments, turns server JSON into content
 * provider inserts, and supplies the SQL for the v3_user_follow_tournaments table. addTournaments
 * passes each element to addTournament. addTournament queues an embedded tournament through
 * TournamentTable.addTournamentOperation and then, if present, a follow row with points and the
 * ufto_ut value. saveMaxTournamentUpdate stores a value under ufto_max in SettingsStore. Rows are
 * unique per (uid, sp_tid), so a newer follow replaces the older one.
 */
package com.privania.android.database.tables.user;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;

import com.privania.android.database.tables.BaseContract;
import com.privania.android.database.tables.TournamentTable;
import com.privania.android.database.tables.UserTable;
import com.privania.android.utils.SettingsStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowTournamentsTable extends BaseContract {
    
    /**
     * Follow rows are inserted here, under getUserUri. tournamentsUri builds on getAuthUserUri.
     */
    public static Uri userTournamentsUri(String uid) {
        return UserTable.getUserUri(uid).buildUpon().appendPath("tournaments").build();
    }
    
	public static Uri tournamentsUri(String uid) {
		return UserTable.getAuthUserUri(uid).buildUpon().appendPath("tournaments").build();
	}
	
	/**
	 * uftoUt becomes the since query parameter. For example, 900 gives the tournaments URI with
	 * since=900.
	 */
	public static Uri tournamentsSince(String uid, int uftoUt) {
	    return tournamentsUri(uid)
	            .buildUpon()
	            .appendQueryParameter("since", String.valueOf(uftoUt))
	            .build();
	}
	
	/**
	 * Non-object elements come back null from optJSONObject and are skipped by addTournament. An
	 * empty array queues nothing.
	 */
	public static void addTournaments(JSONArray json, ArrayList<ContentProviderOperation> operations) throws JSONException {
		int count = json.length();
		for (int i = 0; i < count; i++) {
			addTournament(json.optJSONObject(i), operations);
		}
	}
	
	public static void addTournament(JSONObject json, ArrayList<ContentProviderOperation> operations) throws JSONException {
		if (operations == null || json == null) return;
		// The tournament and follow parts are handled independently, so either one alone still
		// queues its operation. The tournament operation comes first in the list.
		if (json.has("tournament")) {
			TournamentTable.addTournamentOperation(json.getJSONObject("tournament"), operations);
		}
		if (json.has("follow")) {
			// getJSONObject and every getString below throw JSONException on a wrong type or
			// missing key. Operations already queued, including this item's tournament, stay in
			// the list.
			JSONObject item = json.getJSONObject("follow");
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(userTournamentsUri(item.getString("uid")));
			builder.withValue("id", item.getString("id"));
			builder.withValue("uid", item.getString("uid"));
	        builder.withValue("sp_tid", item.getString("sp_tid"));
			builder.withValue("following_status", item.getString("following_status"));
			builder.withValue("points_overall", item.getString("points_overall"));
			builder.withValue("points_last_30_days", item.getString("points_last_30_days"));
			builder.withValue("ufto_ut", item.getString("ufto_ut"));
			// The integer 1 goes into a TEXT(1) column, where SQLite stores it under that column's
			// affinity.
			builder.withValue("sync", 1);
			operations.add(builder.build());
		}
	}
	
	/**
	 * The value is stored unchanged under the ufto_max key.
	 */
	public static void saveMaxTournamentUpdate(Context context, String update) {
        SettingsStore.putString(context, "ufto_max", update);
    }
	
	/**
	 * uid and sp_tid are NOT NULL. Points and ufto_ut default to 0, and sync defaults to 1.
	 */
	public static String createTableSql() {
		StringBuilder builder = new StringBuilder("CREATE TABLE ");
	    builder.append("v3_user_follow_tournaments");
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
	    builder.append("sp_tid");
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
	    builder.append("ufto_ut");
	    builder.append(" INTEGER");
	    builder.append("(");
	    builder.append(10);
	    builder.append(")");
	    builder.append(" DEFAULT 0");
	    builder.append(", ");
	    builder.append("sync");
	    builder.append(" TEXT(1) DEFAULT 1");
	    // ON CONFLICT REPLACE on (uid, sp_tid) makes a repeated follow for the same user and
	    // tournament delete the old row and insert a new one with a fresh _id.
	    builder.append(", UNIQUE (");
	    builder.append("uid");
	    builder.append(" ASC, ");
	    builder.append("sp_tid");
	    builder.append(" ASC) ON CONFLICT REPLACE");
	    builder.append(" )");
	    return builder.toString();
	}

}
