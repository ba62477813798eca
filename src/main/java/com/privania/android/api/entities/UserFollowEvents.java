/*
 * Records which events a user follows. handleResponse reads the user_follow_events array, takes
 * the user id from the third segment of the request URI, and inserts one row per entry at
 * users/<id>/follow/events, with status reduced to 0 or 1, sync set to 0 and the entry's ut value.
 * Because the table's unique key (user_id, eid) replaces on conflict, a later response overwrites
 * the stored row for the same event. buildUri gives the matching API or local URI, and
 * UserFollowEventsQuery reads the columns back by index.
 */
package com.privania.android.api.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.network.Request;
import com.privania.android.db.Tables;

public class UserFollowEvents extends Base implements Tables.UserFollowEventsColumns, Request.PrivaniaAPIResponseHandler
{
	public static final String			TABLE_NAME			= "user_follow_events";
	public static final String			API_RESPONSE_ROOT	= "user_follow_events";

	public static final String			CONTENT_TYPE		= ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.privania.user_follow_events";
	public static final String			CONTENT_ITEM_TYPE	= ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.privania.user_follow_events";

	public static final String			CURSOR_ITEM			= "user_follow_event";
	public static final String			CURSOR_DIR			= "user_follow_events";

	public static final String			COLUMN_USER_ID		= USER_ID, COLUMN_EVENT_ID = EID, COLUMN_STATUS = STATUS, COLUMN_SYNC = "sync", COLUMN_UT = "ut";
	public static final String			PATH_EVENTS			= "events", PARAM_STATUS = "status", PARAM_UT = "ut", STATUS_FOLLOW = "follow", STATUS_OK = "ok";

	private static UserFollowEvents		sInstance;

	@Override
	public boolean handleResponse(JsonObject object, ApiLoader apiLoader)
	{
		return handleResponse(object, apiLoader.getRequest().getUri());
	}

	@Override
	public boolean handleResponse(JsonObject object, Uri uri)
	{
		final ContentResolver c = Application.getPrivaniaContentResolver();

		final JsonArray user_follow_events = object.get(API_RESPONSE_ROOT).getAsJsonArray();
		// Integer.valueOf throws NumberFormatException if that segment is not numeric.
		final int userId = Integer.valueOf(getUserIdFromApi(uri));

		final Uri _uri = Users.CONTENT_URI.buildUpon().appendPath(String.valueOf(userId)).appendPath("follow").appendPath(PATH_EVENTS).build();

		// Rows are inserted one at a time, so an exception on a later entry leaves the earlier
		// rows already stored.
		for (int i = 0, size = user_follow_events.size(); i < size; i++)
		{
			final JsonObject user_event = user_follow_events.get(i).getAsJsonObject();

			final ContentValues cv = new ContentValues();
			cv.put(COLUMN_USER_ID, userId);
			cv.put(COLUMN_EVENT_ID, user_event.get("eid").getAsInt());

			// Gson returns null for a missing status key, so the getAsString call throws before
			// the null check below can take effect.
			String status = user_event.get(PARAM_STATUS).getAsString();

			int statusInt = 0;

			// "follow" or "ok" is stored as 1, any other status as 0
			if (status != null && (status.equalsIgnoreCase(STATUS_FOLLOW) || status.equalsIgnoreCase(STATUS_OK)))
			{
				statusInt = 1;
			}

			cv.put(COLUMN_STATUS, statusInt);
			// Rows written from a server response always start with sync 0.
			cv.put(COLUMN_SYNC, 0);
			cv.put(COLUMN_UT, user_event.get(PARAM_UT).getAsInt());

			c.insert(_uri, cv);
		}
		// True only when the array held at least one entry; an empty array inserts nothing.
		return (user_follow_events != null && user_follow_events.size() > 0) ? true : false;
	}

	public static Uri buildUri(final String uid, final boolean apiUri)
	{
		// For uid "7" this gives users/7/follow/events under either the Users API or the Users
		// content base.
		return (apiUri) ? Users.API_URI.buildUpon().appendPath(uid).appendPath("follow").appendPath(PATH_EVENTS).build() : Users.CONTENT_URI.buildUpon().appendPath(uid).appendPath("follow")
				.appendPath(PATH_EVENTS).build();
	}

	public static String getUserId(final Uri uri)
	{
		// Second path segment, the user id in a local URI such as users/7/follow/events.
		return uri.getPathSegments().get(1);
	}

	public static String getUserIdFromApi(final Uri uri)
	{
		// Third path segment, where handleResponse expects the user id in the request URI.
		return uri.getPathSegments().get(2);
	}

	static public String getCreateTableSQL()
	{
		final StringBuilder sql = new StringBuilder();

		sql.append("CREATE TABLE ");
		sql.append(TABLE_NAME);
		sql.append(" ( ");
		sql.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append(COLUMN_USER_ID).append(" INTEGER, ");
		sql.append(COLUMN_EVENT_ID).append(" INTEGER, ");
		sql.append(COLUMN_STATUS).append(" INTEGER DEFAULT 0, ");
		sql.append(COLUMN_SYNC).append(" INTEGER DEFAULT 0, ");
		sql.append(COLUMN_UT).append(" INTEGER DEFAULT 0, ");
		// ON CONFLICT REPLACE deletes the old (user_id, eid) row and inserts the new one, so the
		// latest status and ut win and the row gets a new _id.
		sql.append("UNIQUE (").append(COLUMN_USER_ID).append(", ").append(COLUMN_EVENT_ID).append(") ON CONFLICT REPLACE ");
		sql.append(")");

		return sql.toString();
	}

	public static UserFollowEvents getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new UserFollowEvents();
		}
		return sInstance;
	}

	/**
	 * Each index is the position of its column in PROJECTION, so the two must be kept in the same
	 * order.
	 */
	public interface UserFollowEventsQuery
	{
		public int		_ID			= 0;
		public int		USER_ID		= 1;
		public int		EID			= 2;
		public int		STATUS		= 3;
		public int		SYNC		= 4;
		public int		UT			= 5;

		public String[]	PROJECTION	= new String[]
			{ BaseColumns._ID, COLUMN_USER_ID, COLUMN_EVENT_ID, COLUMN_STATUS, COLUMN_SYNC, COLUMN_UT };
	}
}
