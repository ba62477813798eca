/*
 * Stores the events a user has selected. handleResponse clears the reload-user-events preference,
 * saves the full event data through the inherited saveEventsData, bulk-inserts one (user id, event
 * id) link row per event at the local selected-events URI, and then notifies observers of both the
 * selected-events and favorite-events URIs. The table's unique (uid, eid) key ignores duplicate
 * links. The class also builds the API and local URIs, and its UserTournamentsQuery projection
 * lists tournaments with their country and follow state.
 */
package com.privania.android.api.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.api.ApiLoader;
import com.privania.android.db.Tables;

public class UserEvents extends Events implements Tables.UserEventsColumns
{
	public static final String	FAVORITE_EVENTS		= "favorite-events";
	public static final String	SELECTED_EVENTS		= "selected-events";
	/**
	 * Sorts by the country_name and tournament_name aliases defined in
	 * UserTournamentsQuery.PROJECTION.
	 */
	public static final String	TOURNAMENTS_SORT	= "country_name COLLATE NOCASE ASC, tournament_name COLLATE NOCASE ASC";

	public static final String	TABLE_NAME			= "user_events";
	public static final String	COLUMN_UID			= Tables.UserEventsColumns.USER_ID, COLUMN_EID = Tables.UserEventsColumns.EVENT_ID;
	public static final String	PATH_USERS			= Users.PATH_USERS, PATH_TOURNAMENTS = UserFollowTournaments.TOURNAMENTS, BY_DATE = PATH_BYDATE;

	private static UserEvents	sInstance;

	public static final Uri		API_URI				= Events.BASE_API_URI.buildUpon().appendPath(PATH_USERS).build();
	public static final Uri		BULK_DELETE_URI		= Events.BASE_CONTENT_URI.buildUpon().appendPath("delete").appendPath(PATH_EVENTS).appendPath(PATH_USERS).build();

	@Override
	public Uri buildEventsUri(final String userId, final boolean apiUri)
	{
		// The API form is users/<userId>/selected-events under the events API base, and the local
		// form is the same tail under Users.CONTENT_URI.
		return (apiUri) ? API_URI.buildUpon().appendPath(userId).appendPath(SELECTED_EVENTS).build() : Users.CONTENT_URI.buildUpon().appendPath(userId).appendPath(SELECTED_EVENTS).build();
	}

	public Uri buildEventsUriByDate(final String userId, final boolean apiUri, final String date)
	{
		return buildEventsUriByDate(userId, apiUri, date, false);
	}

	public Uri buildEventsUriByDate(final String userId, final boolean apiUri, final String date, boolean favorites)
	{
		// Only the API form uses date, appending by-date and the date itself. The local form
		// ignores date and uses favorites to choose between favorite-events and selected-events.
		return (apiUri) ? API_URI.buildUpon().appendPath(userId).appendPath(SELECTED_EVENTS).appendPath(BY_DATE).appendPath(date).build() : (favorites ? Users.CONTENT_URI.buildUpon()
				.appendPath(userId).appendPath(FAVORITE_EVENTS).build() : Users.CONTENT_URI.buildUpon().appendPath(userId).appendPath(SELECTED_EVENTS).build());
	}

	public static Uri buildTournamentsUri(final String userId)
	{
		return Users.CONTENT_URI.buildUpon().appendPath(userId).appendPath(PATH_TOURNAMENTS).build();
	}

	public static String getUserId(final Uri uri)
	{
		// Second path segment of a local URI such as users/7/selected-events, which gives "7".
		return uri.getPathSegments().get(1);
	}

	public static String getUserIdFromRequest(final Uri uri)
	{
		// Third path segment; handleResponse reads the user id from the request URI this way.
		return uri.getPathSegments().get(2);
	}

	@Override
	public boolean handleResponse(final JsonObject object, final Uri requestUri)
	{
		// Cleared first, so the flag is already false even if the event list turns out empty or
		// parsing below throws.
		PrivaniaPreferences.setBoolean(Application.getAppContext(), PrivaniaPreferences.RELOAD_USER_EVENTS, false);
		final JsonArray events = object.get(PATH_EVENTS).getAsJsonArray();
		// Integer.valueOf throws NumberFormatException if that segment is not numeric.
		final int userId = Integer.valueOf(getUserIdFromRequest(requestUri));

		// An empty events array stores nothing, sends no notification and returns false.
		if (events.size() > 0)
		{
			final ContentResolver c = Application.getPrivaniaContentResolver();
			final Uri _uri = buildEventsUri(String.valueOf(userId), false);
			final ContentValues[] cvs = new ContentValues[events.size()];

			// Full event details are stored before the link rows that refer to them by eid.
			saveEventsData(events);

			for (int i = 0; i < events.size(); i++)
			{
				final JsonObject event = events.get(i).getAsJsonObject();

				final ContentValues cv = new ContentValues();

				cv.put(COLUMN_UID, userId);
				cv.put(COLUMN_EID, event.get("eid").getAsInt());

				cvs[i] = cv;
			}
			c.bulkInsert(_uri, cvs);
			// Both the selected-events and favorite-events local URIs are notified so that
			// observers of either reload; the null date is unused because apiUri is false.
			Application.getAppContext().getContentResolver().notifyChange(buildEventsUri(String.valueOf(userId), false), null);
			Application.getAppContext().getContentResolver().notifyChange(buildEventsUriByDate(String.valueOf(userId), false, null, true), null);
		}
		return (events != null && events.size() > 0) ? true : false;
	}

	@Override
	public boolean handleResponse(final JsonObject object, final ApiLoader apiLoader)
	{
		return handleResponse(object, apiLoader.getRequest().getUri());
	}

	/**
	 * Indexes follow PROJECTION order, and USER_FOLLOW_TOURNAMENT reads the uft_status alias.
	 * country_name comes from the parent category row. uft_status is 1 only when the follow status
	 * equals 1; a NULL status, as when no follow row exists, makes the comparison NULL and falls
	 * to ELSE 0.
	 */
	public interface UserTournamentsQuery
	{
		public int	_ID						= 0;
		public int	COUNTRY_NAME			= 1;
		public int	COUNTRY_ICON			= 2;
		public int	SP_TID					= 3;
		public int	TOURNAMENT_NAME			= 4;
		public int	USER_FOLLOW_TOURNAMENT	= 5;

		public String[]	PROJECTION				= new String[]
			{
				"categories._id AS _id",
				"(SELECT cat_name FROM categories AS c WHERE c.catid=categories.parent_id) AS country_name",
				"categories.icon AS country_icon",
				"categories.object_id AS sp_tid",
				"categories.cat_name AS tournament_name",
				"CASE WHEN user_follow_tournaments.status==1 THEN 1 ELSE 0 END AS uft_status"
			};
	}

	static public String getCreateTableSQL()
	{
		final StringBuilder sql = new StringBuilder();

		sql.append("CREATE TABLE ");
		sql.append(TABLE_NAME);
		sql.append(" ( ");
		sql.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append(COLUMN_UID).append(" INTEGER NOT NULL, ");
		sql.append(COLUMN_EID).append(" INTEGER NOT NULL, ");
		// ON CONFLICT IGNORE keeps the existing row, so inserting (7, 100) twice leaves a single
		// row with its original _id.
		sql.append("UNIQUE (").append(COLUMN_UID).append(", ").append(COLUMN_EID).append(") ON CONFLICT IGNORE ");
		sql.append("); ");

		return sql.toString();
	}

	public static String getSQLStatement()
	{
		final StringBuilder sql = new StringBuilder();

		sql.append("INSERT INTO ");
		sql.append(TABLE_NAME);
		sql.append("(");
		sql.append(COLUMN_UID).append(", ");
		sql.append(COLUMN_EID);
		// The placeholders are filled by bindString in this same order: uid first, then eid.
		sql.append(") VALUES (?,?)");

		return sql.toString();
	}

	public static void bindString(final SQLiteStatement insert, final ContentValues cv)
	{
		// Both ids are bound as text, and INTEGER affinity stores them as integers.
		insert.bindString(1, cv.getAsString(COLUMN_UID));
		insert.bindString(2, cv.getAsString(COLUMN_EID));
	}

	public static UserEvents getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new UserEvents();
		}
		return sInstance;
	}
}
