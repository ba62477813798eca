/*
 * Describes the local events table and fills it from API responses, together with the two
 * participant rows each event carries. It supplies the content and API URIs, sort orders chosen by
 * status type, and cursor projections. The projections pivot participant and follow-status columns
 * onto one row per event, which needs a query joining those tables and grouped by events.eid. The
 * response handler and the save helpers turn each event's JSON into ContentValues through
 * getContentValues and write events and participants through the content resolver. A raw INSERT
 * text and a matching binder give a second write path through SQLiteStatement.
 */
package com.privania.android.api.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.network.Request;
import com.privania.android.db.Tables;

public class Events extends Base implements Tables.EventsColumns, Request.PrivaniaAPIResponseHandler {
	public static final String	TABLE_NAME						= "events";

	public static final String	PATH_EVENTS						= "events";
	public static final String	PATH_EVENT						= "event";
	public static final String	PATH_BYDATE						= "by-date";
	public static final String	PATH_BYSTATUS					= "by-status";

	public static final String	CURSOR_DIR						= "events";
	public static final String	CURSOR_ITEM						= "event";

	public static final String	STATUS_TYPE_NOTSTARTED			= "notstarted";
	public static final String	STATUS_TYPE_FINISHED			= "finished";
	public static final String	STATUS_TYPE_INPROGRESS			= "inprogress";
	public static final String	STATUS_TYPE_CANCELLED			= "cancelled";
	public static final String	STATUS_TYPE_INTERRUPTED			= "interrupted";

	public static final String	DEFAULT_SORT					= "start_ts ASC";
	public static final String	START_TS_DESC					= "start_ts DESC";
	/**
	 * sort_date is not a stored column but the alias computed in EventsQuery.PROJECTION, so the
	 * sort orders that name it only work with that projection.
	 */
	public static final String	SORT_DESC_BY_TOURNAMENT			= "sort_date DESC, tournament_name, "
																	+ "start_ts DESC";
	public static final String	SORT_ASC_BY_TOURNAMENT			= "tournament_name, country_name ASC, "
																	+ "start_ts";
	public static final String	SORT_TEAM_STATUS_NOTSTARTED		= "sort_date ASC, start_ts ASC";
	public static final String	SORT_TEAM_STATUS_FINISHED		= "sort_date DESC, start_ts DESC";

	public static final Uri		CONTENT_URI						= BASE_CONTENT_URI.buildUpon().appendPath("events")
																	.build();
	public static final Uri		BULK_DELETE_URI					= BASE_CONTENT_URI.buildUpon().appendPath("delete")
																	.appendPath("events").build();
	public static final Uri		API_URI							= BASE_API_URI.buildUpon().appendPath("events").build();
	public static final String	CONTENT_TYPE					= "vnd.android.cursor.dir/vnd.privania." + CURSOR_DIR;
	public static final String	CONTENT_ITEM_TYPE				= "vnd.android.cursor.item/vnd.privania." + CURSOR_DIR;

	/**
	 * Finished and in-progress events sort newest day first. Null or any other status, including
	 * notstarted and cancelled, sorts by tournament ascending. For example "InProgress" gives
	 * SORT_DESC_BY_TOURNAMENT.
	 */
	public static final String getSortOrder(String status_type) {
		if (status_type == null) return SORT_ASC_BY_TOURNAMENT;

		if (status_type.equalsIgnoreCase(STATUS_TYPE_FINISHED) || status_type.equalsIgnoreCase(STATUS_TYPE_INPROGRESS))
			return SORT_DESC_BY_TOURNAMENT;
		else return SORT_ASC_BY_TOURNAMENT;
	}

	/**
	 * Takes the second path segment, matching an events/{eid} path as built by buildEventsUri with
	 * apiUri false.
	 */
	public static String getEventId(Uri uri) {
		return uri.getPathSegments().get(1);
	}

	public interface EventsQuery {
		/**
		 * Participant columns arrive through MAX over the grouped join rows, keeping the value
		 * from the row whose pid matches pid1 or pid2. sort_date turns start_ts into a local-time
		 * YYYYMMDD string, so events on one calendar day compare equal. With ELSE 0, the follow
		 * flags read 0 when no participant row matches.
		 */
		public static final String[]	PROJECTION				= { "events._id AS _id", "events.eid",
				"name", "tournament_stageFK", "tournament_name", "country_name", "country_icon", "status_type",
				"status_descFK", "status_detail", "start_ts", "pid1", "pid2", "prop_live", "prop_h1started_ts",
				"prop_h2started_ts", "res_p1_score", "res_p2_score", generatePivotSelect("pid1", "p_name", "p1"),
				generatePivotSelect("pid1", "o_name", "p1"), generatePivotSelect("pid1", "c_name", "p1"),
				generatePivotSelect("pid1", "logo", "p1"), generatePivotSelect("pid1", "img_16", "p1"),
				generatePivotSelect("pid1", "img_32", "p1"), generatePivotSelect("pid1", "img_70", "p1"),
				generatePivotSelect("pid2", "p_name", "p2"), generatePivotSelect("pid2", "o_name", "p2"),
				generatePivotSelect("pid2", "c_name", "p2"), generatePivotSelect("pid2", "logo", "p2"),
				generatePivotSelect("pid2", "img_16", "p2"), generatePivotSelect("pid2", "img_32", "p2"),
				generatePivotSelect("pid2", "img_70", "p2"),
				"strftime('%Y%m%d', datetime(start_ts, 'unixepoch','localtime')) AS sort_date",
				"MAX(CASE WHEN events.pid1=participants.pid"
						+ " THEN user_follow_participants.status"
						+ " ELSE 0 END) AS p1_follow",
				"MAX(CASE WHEN events.pid2=participants.pid"
						+ " THEN user_follow_participants.status"
						+ " ELSE 0 END) AS p2_follow",
				"user_follow_events.status AS e_follow",
				"user_follow_tournaments.status AS t_follow",
				"gcm_update_id", "sp_tid", "videos" };

		/**
		 * Unlike PROJECTION, the CASE here has no ELSE, so p1_follow and p2_follow come back NULL
		 * when no followed participant matches. A reader must treat NULL and 0 differently.
		 */
		public static final String[]	FOLLOWING_PROJECTION	= { "events._id AS _id", "events.eid", "tournament_stageFK",
				"MAX(CASE WHEN events.pid1=participants.pid"
						+ " THEN user_follow_participants.status"
						+ " END) AS p1_follow",
				"MAX(CASE WHEN events.pid2=participants.pid"
						+ " THEN user_follow_participants.status"
						+ " END) AS p2_follow",
				"user_follow_events.status AS e_follow", "status_type",
				"status_descFK", "status_detail", "start_ts", };

		public static final String		GROUP_BY				= "events.eid";

		/**
		 * Each constant is the column's position in PROJECTION, from 0 to 39 for its 40 entries,
		 * and must move with it.
		 */
		public static final int			_ID						= 0;
		public static final int			EVENT_ID				= 1;
		public static final int			EVENT_NAME				= 2;
		public static final int			TOURNAMENT_STAGEFK		= 3;
		public static final int			TOURNAMENT_NAME			= 4;
		public static final int			COUNTRY_NAME			= 5;
		public static final int			COUNTRY_ICON			= 6;
		public static final int			STATUS_TYPE				= 7;
		public static final int			STATUS_DESCFK			= 8;
		public static final int			STATUS_DETAIL			= 9;
		public static final int			START_TS				= 10;
		public static final int			PID1					= 11;
		public static final int			PID2					= 12;
		public static final int			PROP_LIVE				= 13;
		public static final int			PROP_H1STARTED_TS		= 14;
		public static final int			PROP_H2STARTED_TS		= 15;
		public static final int			RES_P1_SCORE			= 16;
		public static final int			RES_P2_SCORE			= 17;
		public static final int			P1_P_NAME				= 18;
		public static final int			P1_O_NAME				= 19;
		public static final int			P1_C_NAME				= 20;
		public static final int			P1_LOGO					= 21;
		public static final int			P1_IMG16				= 22;
		public static final int			P1_IMG32				= 23;
		public static final int			P1_IMG70				= 24;
		public static final int			P2_P_NAME				= 25;
		public static final int			P2_O_NAME				= 26;
		public static final int			P2_C_NAME				= 27;
		public static final int			P2_LOGO					= 28;
		public static final int			P2_IMG16				= 29;
		public static final int			P2_IMG32				= 30;
		public static final int			P2_IMG70				= 31;
		public static final int			SORT_DATE				= 32;
		public static final int			P1_FOLLOW				= 33;
		public static final int			P2_FOLLOW				= 34;
		public static final int			E_FOLLOW				= 35;
		public static final int			T_FOLLOW				= 36;
		public static final int			GCM_UPDATE_ID			= 37;
		public static final int			SP_TID					= 38;
		public static final int			VIDEOS					= 39;

		/**
		 * Positions in FOLLOWING_PROJECTION, which is indexed on its own, from 0 to 9.
		 */
		public static final int			FOLLOWING_ID			= 0;
		public static final int			FOLLOWING_EID			= 1;
		public static final int			FOLLOWING_TSID			= 2;
		public static final int			FOLLOWING_P1_FOLLOW		= 3;
		public static final int			FOLLOWING_P2_FOLLOW		= 4;
		public static final int			FOLLOWING_E_FOLLOW		= 5;
		public static final int			FOLLOWING_STATUS_TYPE	= 6;
		public static final int			FOLLOWING_STATUS_DESCFK	= 7;
		public static final int			FOLLOWING_STATUS_DETAIL	= 8;
		public static final int			FOLLOWING_START_TS		= 9;

	}

	public Uri buildEventsUri(String eid, boolean apiUri) {
		return apiUri ? API_URI.buildUpon().appendPath(eid).build() : CONTENT_URI.buildUpon().appendPath(eid).build();
	}

	@Override
	public boolean handleResponse(JsonObject response, ApiLoader apiLoader) {

		// A missing "events" key throws here, before the try, and escapes to the caller.
		final JsonArray events = response.get("events").getAsJsonArray();

		// Any failure while saving is caught and reported as false.
		try {
			// An empty array skips the save and the method returns false.
			if (events.size() > 0) saveEventsData(events);
		}
		catch (Exception error) {
			return false;
		}
		return (events != null && events.size() > 0);
	}

	@Override
	public boolean handleResponse(JsonObject response, Uri uri) {
		return false;
	}
	
	/**
	 * Builds all rows first and then writes them in two bulk inserts, events before participants.
	 * The participant array is twice the event count because each event yields rows for
	 * participant "1" and then "2", with partsJ advancing by two per event. For example 3 events
	 * fill cvsEvents[0..2] and cvsParticipants[0..5]. Null or empty input writes nothing.
	 */
	public static final void saveEventsData(final JsonArray events) {
		int partsJ = 0;

		if (events != null && events.size() > 0) {
			final ContentResolver c = Application.getPrivaniaContentResolver();
			ContentValues[] cvsEvents = new ContentValues[events.size()];
			ContentValues[] cvsParticipants = new ContentValues[events.size() * 2];

			for (int i = 0; i < events.size(); i++) {
				final JsonObject event = events.get(i).getAsJsonObject();

				cvsEvents[i] = getContentValues(event);

				// get participants
				cvsParticipants[partsJ++] = Participants.getContentValuesFromEvent(event, "1");
				cvsParticipants[partsJ++] = Participants.getContentValuesFromEvent(event, "2");
			}

			c.bulkInsert(CONTENT_URI, cvsEvents);
			c.bulkInsert(Participants.CONTENT_URI, cvsParticipants);
		}
	}

	/**
	 * Writes one event through a single insert, then each of its two participants in its own call.
	 * Participants "1" and "2" must both be present or the lookup throws.
	 */
	public static final void saveEventData(final JsonObject event) {

		saveEventData(getContentValues(event));
		Participants.saveParticipantData(event.get("participants").getAsJsonObject().get("1").getAsJsonObject());
		Participants.saveParticipantData(event.get("participants").getAsJsonObject().get("2").getAsJsonObject());
	}

	public final static void saveEventData(ContentValues cv) {
		ContentResolver c = Application.getPrivaniaContentResolver();
		c.insert(CONTENT_URI, cv);
	}

	// pivots a participant column onto the event row, matched by the given pid column
	protected static String generatePivotSelect(String pid, String column, String as) {
		// For example ("pid1", "p_name", "p1") yields MAX(CASE WHEN events.pid1=participants.pid
		// THEN participants.p_name END) AS p1_p_name. Only the join row for that participant
		// contributes, and every other row gives NULL, which MAX ignores.
		return "MAX(CASE WHEN events." + pid + "=participants.pid THEN participants." + column + " END) AS " + as
				+ "_" + column;
	}

	/**
	 * The fields read with plain get are required, and a missing one throws. Optional fields fall
	 * back to defaults: prop_live is 1 only for "yes" in any case, timestamps, sp_tid and videos
	 * become 0, and each score becomes "-". gcm_update_id is always reset to 0 here.
	 */
	public static final ContentValues getContentValues(JsonObject event) {
		ContentValues cv = new ContentValues();

		cv.put("eid", event.get("eid").getAsInt());
		cv.put("name", event.get("name").getAsString());
		cv.put("tournament_stageFK", event.get("tournament_stageFK").getAsInt());
		cv.put("tournament_name", event.get("tournament_name").getAsString());
		cv.put("country_name", event.get("country_name").getAsString());
		cv.put("country_icon", event.get("country_icon").getAsString());
		cv.put("status_type", event.get("status_type").getAsString());
		cv.put("status_descFK", event.get("status_descFK").getAsInt());
		cv.put("status_detail", event.get("status_detail").getAsString());
		cv.put("start_ts", event.get("start_ts").getAsInt());

		// Only the pid of each participant is stored on the event row, and the rest of the
		// participant data goes to the participants table.
		JsonObject p1 = event.get("participants").getAsJsonObject().get("1").getAsJsonObject();
		JsonObject p2 = event.get("participants").getAsJsonObject().get("2").getAsJsonObject();

		cv.put("pid1", p1.get("pid").getAsInt());
		cv.put("pid2", p2.get("pid").getAsInt());

		JsonObject props = event.get("properties").getAsJsonObject();

		if (props.get("Live") != null && !props.get("Live").isJsonNull())
			cv.put("prop_live", props.get("Live").getAsString().equalsIgnoreCase("yes") ? 1 : 0);
		else cv.put("prop_live", 0);

		if (props.get("GameStarted_ts") != null && !props.get("GameStarted_ts").isJsonNull()) cv.put("prop_h1started_ts",
				props.get("GameStarted_ts").getAsInt());
		else cv.put("prop_h1started_ts", 0);
		if (props.get("SecondHalfStarted_ts") != null && !props.get("SecondHalfStarted_ts").isJsonNull()) cv
				.put("prop_h2started_ts", props.get("SecondHalfStarted_ts").getAsInt());
		else cv.put("prop_h2started_ts", 0);

		JsonObject result = event.get("result").getAsJsonObject();

		// put "-" as default score
		if (result.get("pid_1_score") != null && !result.get("pid_1_score").isJsonNull()) cv.put("res_p1_score", result
				.get("pid_1_score").getAsString());
		else cv.put("res_p1_score", "-");
		if (result.get("pid_2_score") != null && !result.get("pid_2_score").isJsonNull()) cv.put("res_p2_score", result
				.get("pid_2_score").getAsString());
		else cv.put("res_p2_score", "-");
		
		if (event.get("sp_tid") != null && !event.get("sp_tid").isJsonNull()) cv.put("sp_tid", event.get("sp_tid").getAsInt());
		else cv.put("sp_tid", 0);
		
		// Event has any videos?
		if (event.get("videos") != null && !event.get("videos").isJsonNull()) cv.put("videos", event.get("videos").getAsInt());
		else cv.put("videos", 0);

		cv.put("gcm_update_id", 0);

		return cv;
	}

	public static String getCreateTableSQL() {

		// With UNIQUE (eid) ON CONFLICT REPLACE, re-saving an event replaces its whole row. Any
		// column left out of the new values goes back to its default, and _id changes.
		return "CREATE TABLE " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, eid"
				+ " INTEGER NOT NULL, name TEXT, tournament_stageFK INTEGER, tournament_name"
				+ " TEXT, country_name TEXT, country_icon TEXT, status_type TEXT, "
				+ "status_descFK INTEGER, status_detail TEXT, start_ts INTEGER, pid1"
				+ " INTEGER, pid2 INTEGER, prop_live INTEGER DEFAULT 0, prop_h1started_ts"
				+ " INTEGER DEFAULT 0, prop_h2started_ts INTEGER DEFAULT 0, res_p1_score TEXT, "
				+ "res_p2_score TEXT, gcm_update_id INTEGER DEFAULT 0, sp_tid INTEGER DEFAULT 0, "
				+ "videos INTEGER DEFAULT 0, " + "UNIQUE (eid) ON CONFLICT REPLACE );";
	}
	
	public static String getSQLStatement() {
		// The column list order fixes the placeholder positions 1 to 20, which bindString fills by
		// the same numbers. The statement names no conflict clause, so a duplicate eid falls back
		// to the table's ON CONFLICT REPLACE.
		return "INSERT INTO "
				+ TABLE_NAME 
				+ "(eid, name, tournament_stageFK, tournament_name, country_name, country_icon, status_type, "
						+ "status_descFK, status_detail, start_ts, pid1"
						+ ", pid2, prop_live, prop_h1started_ts"
						+ ", prop_h2started_ts, res_p1_score, "
						+ "res_p2_score, gcm_update_id, sp_tid, "
						+ "videos) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	}
	
	/**
	 * Every value is bound as text. SQLite's INTEGER affinity stores numeric text as integers, so
	 * eid "42" is kept as 42. SQLiteStatement.bindString rejects null, so each key but videos must
	 * be present in values. videos alone falls back to an empty string.
	 */
	public static void bindString(SQLiteStatement insert, ContentValues values) {
		insert.bindString(1, values.getAsString("eid"));
		insert.bindString(2, values.getAsString("name"));
		insert.bindString(3, values.getAsString("tournament_stageFK"));
		insert.bindString(4, values.getAsString("tournament_name"));
		insert.bindString(5, values.getAsString("country_name"));
		insert.bindString(6, values.getAsString("country_icon"));
		insert.bindString(7, values.getAsString("status_type"));
		insert.bindString(8, values.getAsString("status_descFK"));
		insert.bindString(9, values.getAsString("status_detail"));
		insert.bindString(10, values.getAsString("start_ts"));
		insert.bindString(11, values.getAsString("pid1"));
		insert.bindString(12, values.getAsString("pid2"));
		insert.bindString(13, values.getAsString("prop_live"));
		insert.bindString(14, values.getAsString("prop_h1started_ts"));
		insert.bindString(15, values.getAsString("prop_h2started_ts"));
		insert.bindString(16, values.getAsString("res_p1_score"));
		insert.bindString(17, values.getAsString("res_p2_score"));
		insert.bindString(18, values.getAsString("gcm_update_id"));
		insert.bindString(19, values.getAsString("sp_tid"));
		insert.bindString(20, values.getAsString("videos") != null ? values.getAsString("videos") : "");
	}
}
