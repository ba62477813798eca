/*
 * Turns the incidents array of one event's API response into rows of the event_incidents table,
 * and supplies the provider and API URIs and the query projection for reading them back.
 * handleResponse takes the event id from the top of the response, builds one ContentValues per
 * incident, maps the subtype string to a numeric code, and sends all rows in a single bulkInsert
 * to events/{id}/incidents. The projection splits the player and type columns into p1_ and p2_
 * aliases by team number, so each row fills only its own team's side. getSQLStatement and
 * bindString share one eight-column order for a prepared insert.
 */
package com.privania.android.api.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.network.Request;
import com.privania.android.db.Tables;

/**
 * Privania match incidents entity
 * 
 * Represents a list of event incidents.
 * 
 */
public class EventIncidents extends Base
	implements Tables.EventIncidentsColumns, Request.PrivaniaAPIResponseHandler {
	
	/** Default sort order. */
    public static final String DEFAULT_SORT = ELAPSED + " DESC";
	
	/** Plural cursor mime type string for EventIncidents provider. */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.privania.event_incidents";

	/** Singular cursor mime type string for EventIncidents provider. */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.privania.event_incidents";
	
	/** Content provider path for incidents */
	public static final String PATH_INCIDENTS = "incidents";
	
	/** Content provider URI */
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("events").build();
	
	/** Content provider URI for bulk delete */
	public static final Uri BULK_DELETE_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DELETE).appendPath(PATH_INCIDENTS).build();
	
	/** API URI */
	public static final Uri API_URI = BASE_API_URI.buildUpon().appendPath("events").build();
	
	/** Cursor type for provider */
	public static final String CURSOR_DIR = "event_incidents";

	/** Cursor type for provider */
	public static final String CURSOR_ITEM = "event_incident";
	
	/** Table name in the SQLite DB */
	public static final String TABLE_NAME = "event_incidents";
	/**
	 * Short aliases for column names from Tables.EventIncidentsColumns; handleResponse uses the
	 * same strings as both JSON keys and column names.
	 */
	public static final String IT_ID = INCIDENT_TYPE_ID, IT_SUBTYPE = INCIDENT_SUBTYPE, PID = PLAYER_ID, P_NAME = PLAYER_NAME;
	
	/** Subtype codes */
	public static final int SUBTYPE_GOAL = 1;
	/**
	 * Together with SUBTYPE_GOAL these are the only values getIncidentSubtypeCode writes to the
	 * subtype column; an unknown or null subtype is stored as 0.
	 */
	public static final int SUBTYPE_SUBST = 2;
	public static final int SUBTYPE_SUBST_IN = 3;
	public static final int SUBTYPE_CARD = 4;
	public static final int SUBTYPE_ASSIST = 5;
	
	/**
	 * EventIncidents entity projection map used when querying the content provider.
	 * 
	 * Splits the incident columns by team into p1_ and p2_ prefixed columns.
	 */
	public interface EventIncidentsQuery {
		
		/**
		 * Alias prefixes; for example, generateTeamCase(1, P_NAME, false, p1) yields a column
		 * named "p1_" followed by the player-name column name.
		 */
		String p1 = "p1";
		String p2 = "p2";

		/**
		 * Team 1 columns come before ELAPSED and team 2 columns mirror them after it. Every call
		 * passes isNumber false, so the other team's cells are null even for numeric columns.
		 */
		String[] PROJECTION = {
				EventIncidents._ID,
				EventIncidents.INCIDENT_ID,
				EventIncidents.EVENT_ID,
				generateTeamCase(1, P_NAME, false, p1),
				generateTeamCase(1, PID, false, p1),
				generateTeamCase(1, IT_ID, false, p1),
				generateTeamCase(1, IT_SUBTYPE, false, p1),
				EventIncidents.ELAPSED,
				generateTeamCase(2, IT_SUBTYPE, false, p2),
				generateTeamCase(2, IT_ID, false, p2),
				generateTeamCase(2, PID, false, p2),
				generateTeamCase(2, P_NAME, false, p2),
		};

		/**
		 * Cursor indices for PROJECTION; each must equal the position of its entry there, so
		 * reordering one side means changing the other.
		 */
		int _ID = 0;
		int INCIDENT_ID = 1;
		int EVENT_ID = 2;
		int P1_P_NAME = 3;
		int P1_PID = 4;
		int P1_INCIDENT_TYPE_ID = 5;
		int P1_INCIDENT_SUBTYPE = 6;
		int ELAPSED = 7;
		int P2_INCIDENT_SUBTYPE = 8;
		int P2_INCIDENT_TYPE_ID = 9;
		int P2_PID = 10;
		int P2_P_NAME = 11;

	}
	
	private static EventIncidents sInstance;
	
	/** This is a singleton class */
	public static EventIncidents getInstance() {
		// The single instance is created on the first call and reused after that.
		if (sInstance == null) {
			sInstance = new EventIncidents();
		}
		return sInstance;
	}
	
	/**
	 * Generates the CASE WHEN statement in {@link EventIncidentsQuery}
	 * 
	 * @param teamNumber team number (1 or 2)
	 * @param column initial column name e.g. player name
	 * @param isNumber whether the column is numeric
	 * @param as new column cursor alias e.g. player name of team 1 or team 2
	 * 
	 * @return case when statement
	 */
	private static String generateTeamCase(int teamNumber, String column, boolean isNumber, String as) {
		
		// For example, team 2 and column X give "CASE WHEN event_incidents.<team column>=2 THEN
		// event_incidents.X ELSE null END AS p2_X".
		return "CASE WHEN "+TABLE_NAME+"."+TEAM_NUMBER+"="+teamNumber
				+" THEN "+TABLE_NAME+"."+column
				+" ELSE "+(isNumber ? "0" : "null")
				+" END AS "+as+"_"+column;
	}
	
	public static Uri buildUri(int eventId, boolean apiUri) {
		String _eid = String.valueOf(eventId);
		return !apiUri ? 
			CONTENT_URI.buildUpon().appendPath(_eid).appendPath(PATH_INCIDENTS).build() :
			API_URI.buildUpon().appendPath(_eid).appendPath(PATH_INCIDENTS).build();
	}
	
	/**
	 * For events/42/incidents the path segments are events, 42 and incidents, so index 1 holds
	 * "42".
	 */
	public static String getEventId(Uri uri) {
		return uri.getPathSegments().get(1);
	}
	
	@Override
	public boolean handleResponse(JsonObject response, ApiLoader resource) {
		ContentResolver c = Application.getPrivaniaContentResolver();
		// The event id is read once from the response and written into every incident row.
		int eventId = response.get(EVENT_ID).getAsInt();
		JsonArray incidents = response.get(PATH_INCIDENTS).getAsJsonArray();
		// Used, lowercased, as the player name when an incident's name is JSON null; the literal
		// is the fallback if the lookup gives null.
		String noData = Application.getInstance().getResources().getString(R.string.nodata_unknown);
		if(noData == null) {
			noData = "no data";
		}
		// An empty incidents array inserts nothing, and the method then returns false.
		if(incidents.size() > 0) {
			ContentValues[] cvs = new ContentValues[incidents.size()];
			for(int i=0; i<incidents.size(); i++) {
				JsonObject incident = incidents.get(i).getAsJsonObject();
				ContentValues cv = new ContentValues();
				cv.put(INCIDENT_ID, incident.get(INCIDENT_ID).getAsInt());
				cv.put(EVENT_ID, eventId);
				cv.put(IT_ID, incident.get(IT_ID).getAsInt());
				// For example, "Goal" is stored as 1 and an unrecognised word is stored as 0.
				cv.put(IT_SUBTYPE, getIncidentSubtypeCode(incident.get(IT_SUBTYPE).getAsString()));
				cv.put(TEAM_NUMBER, incident.get(TEAM_NUMBER).getAsInt());
				// A missing or JSON null PID is stored as 0.
				cv.put(PID, incident.get(PID) != null && !incident.get(PID).isJsonNull() ? incident.get(PID).getAsInt() : 0);
				JsonElement pName = incident.get(P_NAME);
				// When the name key is absent, no name is put into the values at all.
				if(pName != null) {
					cv.put(P_NAME, (pName.isJsonNull() ? noData.toLowerCase() : pName.getAsString()));
				}
				cv.put(ELAPSED, incident.get(ELAPSED).getAsInt());
				cvs[i] = cv;
			}
			
			c.bulkInsert(EventIncidents.buildUri(eventId, false), cvs);
		}
		
		// True only when at least one incident was received.
		return incidents != null && incidents.size() > 0;
	}

	/**
	 * This variant never stores anything and always returns false.
	 */
	@Override
	public boolean handleResponse(JsonObject response, Uri uri) {
		return false;
	}
	
	/**
	 * Matching ignores case, so "SUBST_IN" gives 3.
	 */
	private static final int getIncidentSubtypeCode(String subtype) {
		int code = 0;
		if(subtype != null) {
			if(subtype.equalsIgnoreCase("goal")) {
				code = SUBTYPE_GOAL;
			} else if(subtype.equalsIgnoreCase("subst")) {
				code = SUBTYPE_SUBST;
			} else if(subtype.equalsIgnoreCase("subst_in")) {
				code = SUBTYPE_SUBST_IN;
			} else if(subtype.equalsIgnoreCase("card")) {
				code = SUBTYPE_CARD;
			} else if(subtype.equalsIgnoreCase("assist")) {
				code = SUBTYPE_ASSIST;
			}
		}
		return code;
	}
	
	/**
	 * The UNIQUE constraint on the incident id uses ON CONFLICT IGNORE, so inserting an incident
	 * id that is already stored keeps the existing row and drops the new one.
	 */
	public static String getCreateTableSQL() {
		return "CREATE TABLE "+TABLE_NAME+" ( " + 
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					INCIDENT_ID+" INTEGER NOT NULL, " + 
					EVENT_ID+" INTEGER NOT NULL, " +
					IT_ID+" INTEGER NOT NULL, " +
					IT_SUBTYPE+" INTEGER NOT NULL, " + 
					TEAM_NUMBER+" INTEGER NOT NULL, " + 
					PID+" INTEGER, " + 
					P_NAME+" TEXT, " +
					ELAPSED+" INTEGER NOT NULL, " + 
					"UNIQUE ("+INCIDENT_ID+" ASC) ON CONFLICT IGNORE " + 
				")"; 
	}
	
	/**
	 * The order of the placeholders is the binding order that bindString uses for positions 1 to
	 * 8.
	 */
	public static String getSQLStatement() {
		return "INSERT INTO "+TABLE_NAME+
				"("+INCIDENT_ID
				+", "+EVENT_ID
				+", "+IT_ID
				+", "+IT_SUBTYPE
				+", "+TEAM_NUMBER
				+", "+PID
				+", "+P_NAME
				+", "+ELAPSED
				+") VALUES (?,?,?,?,?,?,?,?)";
	}
	
	/**
	 * Every value is bound as text through getAsString. SQLite's column affinity then stores
	 * numeric text in the INTEGER columns as integers.
	 */
	public static void bindString(SQLiteStatement insert, ContentValues cv) {
		insert.bindString(1, cv.getAsString(INCIDENT_ID));
		insert.bindString(2, cv.getAsString(EVENT_ID));
		insert.bindString(3, cv.getAsString(IT_ID));
		insert.bindString(4, cv.getAsString(IT_SUBTYPE));
		insert.bindString(5, cv.getAsString(TEAM_NUMBER));
		insert.bindString(6, cv.getAsString(PID));
		insert.bindString(7, cv.getAsString(P_NAME));
		insert.bindString(8, cv.getAsString(ELAPSED));
	}
}
