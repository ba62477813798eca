package com.privania.android.api.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.api.ApiLoader;

/**
 * Helper for loading tournament participants.
 *
 */
public class TournamentParticipants extends Participants {

	private static TournamentParticipants sInstance;
	public static final String TABLE_NAME = "tournament_participants";
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TournamentEvents.PATH_TOURNAMENTS).build();
	public static final Uri API_URI = BASE_API_URI.buildUpon().appendPath(TournamentEvents.PATH_TOURNAMENTS).build();

	/**
	 * This returns the same singleton as getInstance_2, typed as the base class.
	 */
	public static Participants getInstance() {
		return getInstance_2();
	}

	public static TournamentParticipants getInstance_2() {
		if (sInstance == null) {
			sInstance = new TournamentParticipants();
		}
		return sInstance;
	}

	static public Uri buildUri(int tournamentId, boolean apiUri) {
		String id = String.valueOf(tournamentId);

		return apiUri ? API_URI.buildUpon().appendPath(id).appendPath("participants").build() : CONTENT_URI.buildUpon().appendPath(id).appendPath("participants").build();
	}

	public static String getTournamentId(Uri uri) {
		return uri.getPathSegments().get(1);
	}

	public static String getTournamentIdFromRequest(Uri uri) {
		return uri.getPathSegments().get(2);
	}

	/**
	 * Handles the response. The participants found in the response object
	 * will be saved as local data.
	 *
	 * @param response the handledResponse object of the PrivaniaAPIResponse object
	 * @return true if the response contained any participants
	 */
	@Override
	public boolean handleResponse(JsonObject response, ApiLoader apiLoader) {
		ContentResolver c = Application.getPrivaniaContentResolver();
		JsonArray participants = response.get("participants").getAsJsonArray();
		String uriId = getTournamentIdFromRequest(apiLoader.getRequest().getUri());
		int tournamentId = Integer.valueOf(uriId);

		// Rows go under the events content URI. It has the same "tournaments" base as CONTENT_URI
		// here, so the path is identical.
		Uri uri = TournamentEvents.CONTENT_URI.buildUpon().appendPath(String.valueOf(tournamentId)).appendPath("participants").build();

		// Nothing is saved for an empty list. A missing "participants" key throws earlier, at the
		// getAsJsonArray call.
		if (participants != null && participants.size() > 0) {
			for (int i = 0; i < participants.size(); i++) {
				JsonObject participant = participants.get(i).getAsJsonObject();
				ContentValues cv = new ContentValues();
				cv.put("tid", tournamentId);
				cv.put("pid", participant.get("pid").getAsInt());
				c.insert(uri, cv);
			}
			this.saveParticipantsData(participants);
		}
		return participants != null && participants.size() > 0;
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
		sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append("tid").append(" INTEGER NOT NULL, ");
		sql.append("pid").append(" INTEGER NOT NULL, ");
		// The (tid, pid) pair is unique, so participants repeated across events are stored once.
		sql.append("UNIQUE (").append("tid").append(", ").append("pid").append(") ON CONFLICT IGNORE");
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
		sql.append("tid").append(", ");
		sql.append("pid");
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
		// Both values must be present, because a null from getAsString makes bindString throw.
		insert.bindString(1, cv.getAsString("tid"));
		insert.bindString(2, cv.getAsString("pid"));
	}

}
