/*
 * Builds user and authenticated-user URIs for followed events, turns server JSON into content
 * provider inserts, and supplies the SQL for the v3_user_follow_events table. addEvents feeds each
 * array element to addEvent. addEvent first queues the embedded event through MatchEventsContract.
 * Then, if a follow object is present, it queues the follow row against userEventsUri for that
 * follow's uid. The (uid, eid) pair is unique, so a later insert for the same pair replaces the
 * earlier row.
 */
package com.privania.android.database.tables.user;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.privania.android.database.tables.BaseContract;
import com.privania.android.database.tables.UserTable;
import com.privania.android.db.events.MatchEventsContract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowEventsTable extends BaseContract {

	/**
	 * userEventsUri and userUfeUri build on getUserUri, while followedEventsUri and
	 * followEventsSince build on getAuthUserUri.
	 */
	public static Uri userEventsUri(String uid) {
		return UserTable.getUserUri(uid).buildUpon().appendPath("events").build();
	}
	
	public static Uri userUfeUri(String uid) {
		return UserTable.getUserUri(uid).buildUpon().appendPath("ufe").build();
	}
	
	public static Uri followedEventsUri(String uid) {
		return UserTable.getAuthUserUri(uid).buildUpon().appendPath("events").build();
	}
	
	/**
	 * since becomes a query parameter. For example, since 1500 gives the followed events URI with
	 * since=1500 appended.
	 */
	public static Uri followedEventsSince(String uid, int since) {
		return followedEventsUri(uid).buildUpon()
		        .appendQueryParameter("since", String.valueOf(since)).build();
	}
	
	/**
	 * This differs from followedEventsSince only by an extra follow segment after events.
	 */
	public static Uri followEventsSince(String uid, int since) {
		return UserTable.getAuthUserUri(uid).buildUpon()
		        .appendPath("events").appendPath("follow")
		        .appendQueryParameter("since", String.valueOf(since)).build();
	}
	
	/**
	 * Elements that are not objects become null through optJSONObject and are skipped by addEvent.
	 */
	public static void addEvents(JSONArray json, ArrayList<ContentProviderOperation> operations) throws JSONException {
		int count = json.length();
		for (int i = 0; i < count; i++) {
			addEvent(json.optJSONObject(i), operations);
        }
	}
	
	public static void addEvent(JSONObject json, ArrayList<ContentProviderOperation> operations) throws JSONException {
		if (operations == null || json == null) return;
		// Queued before the follow row, so the event insert comes first in the operations list. A
		// missing event key passes null here.
		MatchEventsContract.addEventOperation(json.optJSONObject("event"), operations);
		if (json.has("follow")) {
			// getJSONObject throws if follow is not an object, and each getString below throws if
			// its key is missing. In either case the event operation queued above stays in the
			// list.
			JSONObject item = json.getJSONObject("follow");
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(userEventsUri(item.getString("uid")));
			builder.withValue("id", item.getString("id"));
			builder.withValue("uid", item.getString("uid"));
	        builder.withValue("eid", item.getString("eid"));
			builder.withValue("following_status", item.getString("following_status"));
			builder.withValue("checked_in", item.getString("checked_in"));
			builder.withValue("liked", item.getString("liked"));
			builder.withValue("ufe_ut", item.getString("ufe_ut"));
			// sync is stored as the string "1", which matches the TEXT(1) column declared for it.
			builder.withValue("sync", "1");
	        operations.add(builder.build());
		}
	}

	/**
	 * uid and eid are NOT NULL. The three flag columns default to 0, and sync defaults to 1, so
	 * rows inserted without sync start marked 1.
	 */
	public static String createTableSql() {
		StringBuilder builder = new StringBuilder("CREATE TABLE ");
        builder.append("v3_user_follow_events");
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
        builder.append("eid");
        builder.append(" INTEGER");
        builder.append("(");
        builder.append(10);
        builder.append(")");
        builder.append(" NOT NULL");
        builder.append(", ");
        builder.append("following_status");
        builder.append(" TEXT(1) DEFAULT 0");
        builder.append(", ");
        builder.append("checked_in");
        builder.append(" TEXT(1) DEFAULT 0");
        builder.append(", ");
        builder.append("liked");
        builder.append(" TEXT(1) DEFAULT 0");
        builder.append(", ");
        builder.append("ufe_ut");
        builder.append(" INTEGER");
        builder.append("(");
        builder.append(10);
        builder.append(")");
        builder.append(" DEFAULT 0");
        builder.append(", ");
        builder.append("sync");
        builder.append(" TEXT(1) DEFAULT 1");
        // With ON CONFLICT REPLACE on (uid, eid), re-inserting a follow for the same user and
        // event deletes the old row. The new row gets a fresh _id.
        builder.append(", UNIQUE (");
        builder.append("uid");
        builder.append(" ASC, ");
        builder.append("eid");
        builder.append(" ASC) ON CONFLICT REPLACE");
        builder.append(" )");
        return builder.toString();
	}
	
}
