/*
 * Records which participants (teams) a user follows. handleResponse reads the user_follow_teams
 * array, takes the user id from the third segment of the request URI, and inserts one row per
 * entry at users/<id>/follow/teams, with a pid, status reduced to 0 or 1, sync set to 0 and the
 * entry's ut value. The table's unique key (user_id, pid) replaces on conflict, so a later
 * response overwrites the stored row for the same participant. buildUri gives the matching API or
 * local URI, and UserFollowParticipantQuery reads the columns back by index.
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

public class UserFollowParticipants extends Base implements Tables.UserFollowParticipantsColumns, Request.PrivaniaAPIResponseHandler
{
	public static final String			TABLE_NAME			= "user_follow_participants";
	/**
	 * The response array is keyed user_follow_teams, not by the table name.
	 */
	public static final String			API_RESPONSE_ROOT	= "user_follow_teams";

	public static final String			CONTENT_TYPE		= ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.privania.user_follow_participants";
	public static final String			CONTENT_ITEM_TYPE	= ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.privania.user_follow_participants";

	public static final String			CURSOR_ITEM			= "user_follow_participant";
	public static final String			CURSOR_DIR			= "user_follow_participants";

	public static final String			COLUMN_USER_ID		= USER_ID, COLUMN_PARTICIPANT_ID = PID, COLUMN_STATUS = STATUS, COLUMN_SYNC = "sync", COLUMN_UT = "ut";
	public static final String			PARAM_STATUS		= "status", PARAM_UT = "ut", STATUS_FOLLOW = "follow", STATUS_OK = "ok";

	public static final String			TEAMS				= "teams";

	private static UserFollowParticipants		sInstance;

	@Override
	public boolean handleResponse(JsonObject object, ApiLoader apiLoader)
	{
		return handleResponse(object, apiLoader.getRequest().getUri());
	}

	@Override
	public boolean handleResponse(JsonObject object, Uri uri)
	{
		final ContentResolver c = Application.getPrivaniaContentResolver();

		final JsonArray user_follow_teams = object.get(API_RESPONSE_ROOT).getAsJsonArray();
		// Integer.valueOf throws NumberFormatException if that segment is not numeric.
		final int userId = Integer.valueOf(getUserIdFromApi(uri));

		final Uri _uri = Users.CONTENT_URI.buildUpon().appendPath(String.valueOf(userId)).appendPath("follow").appendPath(TEAMS).build();

		// Each entry is inserted separately, so a failure partway through keeps the rows already
		// inserted.
		for (int i = 0, size = user_follow_teams.size(); i < size; i++)
		{
			final JsonObject user_favorite = user_follow_teams.get(i).getAsJsonObject();

			final ContentValues cv = new ContentValues();
			cv.put(COLUMN_USER_ID, userId);
			cv.put(COLUMN_PARTICIPANT_ID, user_favorite.get("pid").getAsInt());

			// A missing status key yields null from Gson and throws here, before the null check
			// below is reached.
			String status = user_favorite.get(PARAM_STATUS).getAsString();
			
			int statusInt = 0;
			
			// "follow" or "ok" is stored as 1, any other status as 0
			if (status != null && (status.equalsIgnoreCase(STATUS_FOLLOW) || status.equalsIgnoreCase(STATUS_OK)))
			{
				statusInt = 1;
			}

			cv.put(COLUMN_STATUS, statusInt);

			// Rows that come from the server are always written with sync 0.
			cv.put(COLUMN_SYNC, 0);
			cv.put(COLUMN_UT, user_favorite.get(PARAM_UT).getAsInt());

			c.insert(_uri, cv);
		}
		// True only for a non-empty array; an empty one inserts nothing.
		return (user_follow_teams != null && user_follow_teams.size() > 0) ? true : false;
	}

	public static Uri buildUri(final String uid, final boolean apiUri)
	{
		// For uid "7" this gives users/7/follow/teams under either the Users API or the Users
		// content base.
		return (apiUri) ? Users.API_URI.buildUpon().appendPath(uid).appendPath("follow").appendPath(TEAMS).build() : Users.CONTENT_URI.buildUpon().appendPath(uid).appendPath("follow")
				.appendPath(TEAMS).build();
	}

	public static String getUserId(final Uri uri)
	{
		// Second path segment, the user id in a local URI such as users/7/follow/teams.
		return uri.getPathSegments().get(1);
	}

	public static String getUserIdFromApi(final Uri uri)
	{
		// Third path segment, read by handleResponse as the user id of the request URI.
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
		sql.append(COLUMN_PARTICIPANT_ID).append(" INTEGER, ");
		sql.append(COLUMN_STATUS).append(" INTEGER DEFAULT 0, ");
		sql.append(COLUMN_SYNC).append(" INTEGER DEFAULT 0, ");
		sql.append(COLUMN_UT).append(" INTEGER DEFAULT 0, ");
		// ON CONFLICT REPLACE removes the old (user_id, pid) row before inserting, so the newest
		// status and ut replace it under a new _id.
		sql.append("UNIQUE (").append(COLUMN_USER_ID).append(", ").append(COLUMN_PARTICIPANT_ID).append(") ON CONFLICT REPLACE ");
		sql.append(")");

		return sql.toString();
	}

	public static UserFollowParticipants getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new UserFollowParticipants();
		}
		return sInstance;
	}

	/**
	 * Indexes match PROJECTION positions; PID (2) reads the participant id column.
	 */
	public interface UserFollowParticipantQuery
	{
		public int		_ID			= 0;
		public int		USER_ID		= 1;
		public int		PID			= 2;
		public int		STATUS		= 3;
		public int		SYNC		= 4;
		public int		UT			= 5;

		public String[]	PROJECTION	= new String[]
			{ BaseColumns._ID, COLUMN_USER_ID, COLUMN_PARTICIPANT_ID, COLUMN_STATUS, COLUMN_SYNC, COLUMN_UT };
	}
}
