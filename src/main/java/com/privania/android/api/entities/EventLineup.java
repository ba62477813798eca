package com.privania.android.api.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.network.Request;
import com.privania.android.db.Tables;

/**
 * Privania match lineup entity
 * 
 * Represents a list of lineups.
 * 
 */
public class EventLineup extends Base
	implements Tables.EventLineupColumns, Request.PrivaniaAPIResponseHandler {
	
	/** Default sort order. */
    public static final String DEFAULT_SORT = LINEUP_TYPE_ID + " ASC";
	
	/** Plural cursor mime type string for EventLineup provider. */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.privania.lineups";

	/** Singular cursor mime type string for EventLineup provider. */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.privania.lineups";
	
	/** Content provider path for lineups */
	public static final String PATH_LINEUP = "lineup";
	
	/** Content provider URI */
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("events").build();
	
	/** Content provider URI for bulk delete */
	public static final Uri BULK_DELETE_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DELETE).appendPath(PATH_LINEUP).build();
	
	/** API URI */
	public static final Uri API_URI = BASE_API_URI.buildUpon().appendPath("events").build();
	
	/** Cursor type for provider */
	public static final String CURSOR_DIR = "lineups";

	/** Cursor type for provider */
	public static final String CURSOR_ITEM = "lineup";
	
	/** Table name in the SQLite DB */
	public static final String TABLE_NAME = "event_lineup";
	public static final String EVENT_ID = EID;
	
	/**
	 * EventLineup entity projection map used when querying the content provider.
	 * 
	 * Maps the local properties to the API response fields.
	 */
	public interface EventLineupsQuery {
		/**
		 * Column positions here set the indexes below; change both together.
		 */
		String[] PROJECTION = {
				EventLineup._ID,
				EventLineup.EVENT_ID,
				EventLineup.LINEUP_TYPE_ID,
				EventLineup.T1_NAME,
				EventLineup.T1_PID,
				EventLineup.T1_POS,
				EventLineup.T1_SHIRT_NUM,
				EventLineup.T2_NAME,
				EventLineup.T2_PID,
				EventLineup.T2_POS,
				EventLineup.T2_SHIRT_NUM
		};

		int _ID = 0;
		int EID = 1;
		int LINEUP_TYPE_ID = 2;
		int T1_NAME = 3;
		int T1_PID = 4;
		int T1_POS = 5;
		int T1_SHIRT_NUM = 6;
		int T2_NAME = 7;
		int T2_PID = 8;
		int T2_POS = 9;
		int T2_SHIRT_NUM = 10;
	}
	
	private static EventLineup sInstance;
	
	/** This is a singleton class */
	public static EventLineup getInstance() {
		if (sInstance == null) {
			sInstance = new EventLineup();
		}
		return sInstance;
	}
	
	public static Uri buildUri(int eventId, boolean apiUri) {
		String _eid = String.valueOf(eventId);
		// Gives events/{eventId}/lineup for both the provider and the API.
		return !apiUri ? 
			CONTENT_URI.buildUpon().appendPath(_eid).appendPath(PATH_LINEUP).build() :
			API_URI.buildUpon().appendPath(_eid).appendPath(PATH_LINEUP).build();
	}
	
	public static String getEventId(Uri uri) {
		return uri.getPathSegments().get(1);
	}
	
	@Override
	public boolean handleResponse(JsonObject response, ApiLoader resource) {
		ContentResolver c = Application.getPrivaniaContentResolver();
		int eventId = response.get(EventLineup.EVENT_ID).getAsInt();
		JsonArray lineups = response.get(PATH_LINEUP).getAsJsonArray();

		/* remove the old lineup rows of the event before inserting the new ones */
		c.delete(EventLineup.buildUri(eventId, false), null, null);
		// The rows of the event are deleted first because the table has no unique key, so without
		// the delete a reload would duplicate the lineup.
		for(int i=0; i<lineups.size(); i++) {
			JsonObject lineup = lineups.get(i).getAsJsonObject();
			ContentValues cv = new ContentValues();
			// Each row takes EVENT_ID from its own item, but is inserted through the URI of the
			// event in the response.
			cv.put(EVENT_ID, Integer.valueOf(lineup.get(EVENT_ID).getAsInt()));
			cv.put(LINEUP_TYPE_ID, Integer.valueOf(lineup.get(LINEUP_TYPE_ID).getAsInt()));
			cv.put(T1_NAME, lineup.get(T1_NAME).getAsString());
			cv.put(T1_PID, Integer.valueOf(lineup.get(T1_PID).getAsInt()));
			cv.put(T1_POS, Integer.valueOf(lineup.get(T1_POS).getAsInt()));
			cv.put(T1_SHIRT_NUM, Integer.valueOf(lineup.get(T1_SHIRT_NUM).getAsInt()));
			cv.put(T2_NAME, lineup.get(T2_NAME).getAsString());
			cv.put(T2_PID, Integer.valueOf(lineup.get(T2_PID).getAsInt()));
			cv.put(T2_POS, Integer.valueOf(lineup.get(T2_POS).getAsInt()));
			cv.put(T2_SHIRT_NUM, Integer.valueOf(lineup.get(T2_SHIRT_NUM).getAsInt()));
			c.insert(EventLineup.buildUri(eventId, false), cv);
		}
		
		// An empty array still clears the old rows and returns false.
		return lineups != null && lineups.size() > 0;
	}

	@Override
	public boolean handleResponse(JsonObject response, Uri uri) {
		return false;
	}
	
	public static String getCreateTableSQL() {
		return "CREATE TABLE "+TABLE_NAME+" ( " + 
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					EVENT_ID+" INTEGER NOT NULL, " +
					LINEUP_TYPE_ID+" INTEGER NOT NULL, " + 
					T1_NAME+" TEXT, " + 
					T1_PID+" INTEGER, " + 
					T1_POS+" INTEGER, " + 
					T1_SHIRT_NUM+" INTEGER, " +  
					T2_NAME+" TEXT, " + 
					T2_PID+" INTEGER, " + 
					T2_POS+" INTEGER, " + 
					T2_SHIRT_NUM+" INTEGER " +
				")";
	}
}
