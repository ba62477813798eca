package com.privania.android.api.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.api.ApiException;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.network.Request;
import com.privania.android.db.Tables;

/**
 * Privania match statistics entity
 * 
 * Represents the statistics of a match.
 * 
 */
public class EventStats extends Base 
	implements Tables.EventStatsColumns, Request.PrivaniaAPIResponseHandler {
	
	/**
	 * Plural cursor mime type string for EventStats provider.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.privania.event_stats";

	/**
	 * Singular cursor mime type string for EventStats provider.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.privania.event_stats";

	/**
	 * Content provider path for stats
	 */
	public static final String PATH_STATS = "stats";

	/**
	 * Content provider URI.
	 */
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("events").build();
	
	/**
	 * Content provider URI for bulk delete.
	 */
	public static final Uri BULK_DELETE_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DELETE).appendPath(PATH_STATS).build();
	
	/**
	 * API URI
	 */
	public static final Uri API_URI = BASE_API_URI.buildUpon().appendPath("events").build();

	/**
	 * Cursor type for provider
	 */
	public static final String CURSOR_DIR = "event_stats";

	/**
	 * Cursor type for provider
	 */
	public static final String CURSOR_ITEM = "event_stat";

	/**
	 * Table name in the SQLite DB
	 */
	public static final String TABLE_NAME = "event_stats";
	
	/** Default sort order. */
	public static final String DEFAULT_SORT = SORT_ORDER+" ASC";

	/**
	 * Lazily created without synchronization.
	 */
	private static EventStats sInstance;
	
	/** This is a singleton class */
	public static EventStats getInstance() {
		if (sInstance == null) {
			sInstance = new EventStats();
		}
		return sInstance;
	}

	/**
	 * EventStats entity projection map used when querying the content
	 * provider.
	 * 
	 * Maps the local properties to the API response fields.
	 */
	public interface EventStatsQuery {
		/**
		 * Indexes below follow this order.
		 */
		String[] PROJECTION = {
			EventStats._ID,
			EventStats.EVENT_ID,
			EventStats.STAT_ID,
			EventStats.PID1_VALUE,
			EventStats.PID2_VALUE,
		};

		int _ID = 0;
		int EVENT_ID = 1;
		int STAT_ID = 2;
		int PID1_VALUE = 3;
		int PID2_VALUE = 4;
	}
	
	public static Uri buildUri(int eventId, boolean apiUri) {
		String _eid = String.valueOf(eventId);
		return !apiUri ? 
			CONTENT_URI.buildUpon().appendPath(_eid).appendPath(PATH_STATS).build() :
			API_URI.buildUpon().appendPath(_eid).appendPath(PATH_STATS).build();
	}
	
	/**
	 * Retrieves the event ID parameter from the given content provider URI
	 * 
	 * @param uri
	 * 
	 * @return the event ID
	 */
	public static String getEventId(Uri uri) {
		// Provider URI events/{id}/stats has the ID in segment 1.
		return uri.getPathSegments().get(1);
	}
	
	/**
	 * Retrieves the event ID parameter from the API URI
	 * 
	 * @param uri
	 * 
	 * @return the event ID
	 */
	public static String getEventIdFromApiUri(Uri uri) {
		// Segment 2 assumes the API base path adds one segment before events, e.g.
		// v3/events/55/stats gives "55".
		return uri.getPathSegments().get(2);
	}
	
	@Override
	public boolean handleResponse(JsonObject response, ApiLoader resource) {
		// A missing or null stats member means no data and nothing is stored.
		if(response.get(PATH_STATS) == null || response.get(PATH_STATS).isJsonNull()) {
			return false;
		}
		// Stats can arrive as a boolean flag or as an array; a false flag throws an ApiException,
		// while a non-boolean value raises an exception that is caught so it can be read as an
		// array below.
		try {
			boolean hasStats = response.get(PATH_STATS).getAsBoolean();
			if(!hasStats) {
				throw new ApiException("Nincs stats", false);
			}
		} catch(ClassCastException ex) {
			/* stats is not a boolean flag */
		} catch(IllegalStateException ex) {
		} catch(UnsupportedOperationException ex) {
		}
		
		if(!response.get(PATH_STATS).isJsonArray()) {
			return false;
		}
		ContentResolver c = Application.getPrivaniaContentResolver();
		JsonArray stats = response.get(PATH_STATS).getAsJsonArray();
		// The event ID is read from the request URI because the rows in the response carry none.
		int eventId = Integer.valueOf(getEventIdFromApiUri(resource.getRequest().getUri()));
		for(int i=0; i<stats.size(); i++) {
			JsonObject stat = stats.get(i).getAsJsonObject();
			ContentValues cv = new ContentValues();
			cv.put(EventStats.EVENT_ID, eventId);
			cv.put(EventStats.STAT_ID, stat.get(EventStats.STAT_ID).getAsString());
			cv.put(EventStats.PID1_VALUE, stat.get(EventStats.PID1_VALUE).getAsInt());
			cv.put(EventStats.PID2_VALUE, stat.get(EventStats.PID2_VALUE).getAsInt());
			// EVENT_ID with STAT_ID is unique with ON CONFLICT REPLACE, so reloading updates
			// existing stats in place.
			cv.put(EventStats.SORT_ORDER, stat.get(EventStats.SORT_ORDER).getAsInt());
			c.insert(EventStats.buildUri(eventId, false), cv);
		}
		
		// An empty array returns false and stores nothing.
		return stats != null && stats.size() > 0;
	}

	@Override
	public boolean handleResponse(JsonObject response, Uri uri) {
		return false;
	}
	
	public static String getCreateTableSQL() {
		return "CREATE TABLE "+TABLE_NAME+" (" +
			_ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			EVENT_ID+" INTEGER, " +
			STAT_ID+" TEXT, " +
			PID1_VALUE+" INTEGER DEFAULT -1, " + 
			PID2_VALUE+" INTEGER DEFAULT -1, " +
			SORT_ORDER+" INTEGER DEFAULT 100, " +
			"UNIQUE ("+EVENT_ID+", "+STAT_ID+") ON CONFLICT REPLACE " +
			")";
	}
}
