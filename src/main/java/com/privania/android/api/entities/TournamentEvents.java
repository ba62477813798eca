package com.privania.android.api.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.api.ApiLoader;
import com.privania.android.db.Tables;

/**
 * Helper for loading tournament events.
 *
 */
public class TournamentEvents extends Events implements Tables.TournamentEventsColumns {

	/**
	 * This is a lazily created singleton with no synchronization.
	 */
	private static TournamentEvents sInstance;
	public static final String PATH_TOURNAMENTS = "tournaments";
	public static final String TABLE_NAME = "tournament_events";
	public static final String TID = Tables.TournamentEventsColumns.TOURNAMENT_ID, EID = Tables.TournamentEventsColumns.EVENT_ID;
	public static final String TOURNAMENT_CURSOR_DIR = "tournaments";
	public static final String TOURNAMENT_CURSOR_ITEM = "tournament";
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TOURNAMENTS).build();
	public static final Uri BULK_DELETE_URI = BASE_CONTENT_URI.buildUpon().appendPath("delete").appendPath("events").appendPath("tournaments").build();
	public static final Uri API_URI = BASE_API_URI.buildUpon().appendPath(PATH_TOURNAMENTS).build();

	public static TournamentEvents getInstance() {
		if (sInstance == null) {
			sInstance = new TournamentEvents();
		}
		return sInstance;
	}

	/**
	 * Builds an uri for all the Events of a tournament.
	 *
	 * @param id the TournamentId
	 * @param apiUri whether the api uri or the content uri is built
	 * @return uri for all the Events
	 */
	@Override
	public Uri buildEventsUri(String id, boolean apiUri) {
		return apiUri ?
				API_URI.buildUpon().appendPath(id).appendPath("events").build() :
				CONTENT_URI.buildUpon().appendPath(id).appendPath("events").build();
	}

	/**
	 * Builds an uri for the Events of a tournament by date. Only the api uri
	 * contains the date.
	 *
	 * @param id the TournamentId
	 * @param apiUri whether the api uri or the content uri is built
	 * @param date the date of the events
	 * @return uri for the Events
	 */
	public Uri buildEventsUriByDate(String id, boolean apiUri, String date) {
		// The content URI ignores the date and is the same as the one from buildEventsUri. Local
		// rows are therefore stored for the whole tournament.
		return apiUri ?
				API_URI.buildUpon().appendPath(id).appendPath("events").appendPath("by-date").appendPath(date).build() :
				CONTENT_URI.buildUpon().appendPath(id).appendPath("events").build();
	}

	/**
	 * Gets the Tournament Id from the uri for querying the database
	 *
	 * @param uri the uri to get the TournamentId from
	 * @return TournamentId
	 */
	public static String getTournamentId(Uri uri) {
		// This reads from content URIs such as "tournaments/5/events", where segment 1 is the id.
		return uri.getPathSegments().get(1);
	}

	public static String getTournamentIdFromRequest(Uri uri) {
		// This reads from the request URI, where the id is one segment deeper, at index 2. It
		// throws if the URI is shorter than that.
		return uri.getPathSegments().get(2);
	}

	/**
	 * Handles the response. The events found in the response object and
	 * their participants will be saved as local data.
	 *
	 * @param response the handledResponse object of the PrivaniaAPIResponse object
	 * @return true if the response contained any events
	 */
	@Override
	public boolean handleResponse(JsonObject response, ApiLoader apiLoader) {

		// A missing "events" key throws NullPointerException here, before the try block starts.
		JsonArray events = response.get("events").getAsJsonArray();
		int tournamentId;
		// An sp_tid in the response takes precedence over the id in the request URI.
		// Integer.valueOf throws NumberFormatException if the id is not numeric.
		if (response.get("sp_tid") != null && !response.get("sp_tid").isJsonNull()) {
			tournamentId = response.get("sp_tid").getAsInt();
		} else {
			String uriId = getTournamentIdFromRequest(apiLoader.getRequest().getUri());
			tournamentId = Integer.valueOf(uriId);
		}

		try {
			if (events.size() > 0) {
				ContentResolver c = Application.getPrivaniaContentResolver();
				Uri _uri = buildEventsUri(String.valueOf(tournamentId), false);
				Uri _tpuri = TournamentParticipants.buildUri(tournamentId, false);

				ContentValues[] cvsTournamentEvents = new ContentValues[events.size()];
				// There are two participant slots for each event. For example, 3 events give slots
				// 0 to 5, and event i uses slots 2i and 2i+1.
				ContentValues[] cvsTournamentParticipants = new ContentValues[events.size() * 2];

				// The full event data is saved before the link rows are built.
				this.saveEventsData(events);

				for (int i = 0; i < events.size(); i++) {
					JsonObject event = events.get(i).getAsJsonObject();

					ContentValues cv = new ContentValues();
					cv.put("tid", tournamentId);
					cv.put("eid", event.get("eid").getAsInt());

					cvsTournamentEvents[i] = cv;

					// Each event must contain participants keyed "1" and "2". If either is
					// missing, an exception ends the loop and nothing is bulk inserted.
					JsonObject p1 = event.get("participants").getAsJsonObject().get("1").getAsJsonObject();
					JsonObject p2 = event.get("participants").getAsJsonObject().get("2").getAsJsonObject();

					ContentValues pcv1 = new ContentValues();
					ContentValues pcv2 = new ContentValues();

					pcv1.put("tid", tournamentId);
					pcv1.put("pid", p1.get("pid").getAsInt());

					pcv2.put("tid", tournamentId);
					pcv2.put("pid", p2.get("pid").getAsInt());

					cvsTournamentParticipants[i * 2] = pcv1;
					cvsTournamentParticipants[(i * 2) + 1] = pcv2;
				}

				c.bulkInsert(_uri, cvsTournamentEvents);
				c.bulkInsert(_tpuri, cvsTournamentParticipants);

				Context ctx = Application.getAppContext();
				ContentResolver cr = ctx.getContentResolver();
				// Observers of the events URI are notified only after both bulk inserts have
				// finished.
				cr.notifyChange(this.buildEventsUri(String.valueOf(tournamentId), false), null);
			}
		} catch (Exception e) {
			return false;
		}

		// This returns true whenever events is non-empty and the try block completed.
		return events != null && events.size() > 0;
	}

	/**
	 * Returns a string with SQL code for creating the table, to be used when
	 * creating the database
	 *
	 * @return SQL code
	 */
	public static String getCreateTableSQL() {
		StringBuilder sql = new StringBuilder();

		sql.append("CREATE TABLE ").append(TABLE_NAME);
		sql.append(" ( ");
		sql.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append(TID).append(" INTEGER NOT NULL, ");
		sql.append(EID).append(" INTEGER NOT NULL, ");
		// The (tid, eid) pair is unique, so reloading a tournament adds only new links.
		sql.append("UNIQUE (").append(TID).append(", ").append(EID).append(") ON CONFLICT IGNORE");
		sql.append(" ); ");

		return sql.toString();
	}

	/**
	 * Returns a string with SQL code for the INSERT used when bulk
	 * inserting to the table
	 *
	 * @return SQL code
	 */
	public static String getSQLStatement() {
		StringBuilder sql = new StringBuilder();

		sql.append("INSERT INTO ").append(TABLE_NAME);
		sql.append("(");
		sql.append(TID).append(", ");
		sql.append(EID);
		sql.append(") VALUES (");
		sql.append("?,?");
		sql.append(")");

		return sql.toString();
	}

	/**
	 * Binds the string for the previous SQL statement.
	 *
	 * @param insert the insert statement to bind to
	 * @param cv the content values to get the values to bind from
	 */
	public static void bindString(SQLiteStatement insert, ContentValues cv) {
		insert.bindString(1, cv.getAsString(TID));
		insert.bindString(2, cv.getAsString(EID));
	}

}
