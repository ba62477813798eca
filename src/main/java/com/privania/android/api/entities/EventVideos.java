/*
 * Describes the local table of videos attached to events and fills it from API responses. It
 * builds the content and API URIs and reads ids back from their path segments, maps the server's
 * status text to int codes, and defines the SQLite schema and cursor column order. When a response
 * arrives, the handler parses the "videos" array and inserts one row per video through the content
 * resolver. It files every row under the event id taken from the request URI. One shared instance
 * is created on the first call to getInstance and reused afterwards.
 */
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

public class EventVideos extends Base implements Tables.EventVideosColumns, Request.PrivaniaAPIResponseHandler {
	public static final String	TABLE_NAME				= "event_videos";

	public static final String	CURSOR_DIR				= "event_videos";
	public static final String	CURSOR_ITEM				= "event_video";
	public static final String	PATH_VIDEOS				= "videos";
	public static final String	PATH_RECOMMEND			= "recommend";
	public static final String	DEFAULT_SORT			= "video_id DESC";

	public static final Uri		CONTENT_URI				= BASE_CONTENT_URI.buildUpon().appendPath("events").build();
	public static final Uri		API_URI					= BASE_API_URI.buildUpon().appendPath("events").build();
	public static final String	CONTENT_TYPE			= "vnd.android.cursor.dir/vnd.privania." + CURSOR_DIR;
	public static final String	CONTENT_ITEM_TYPE		= "vnd.android.cursor.item/vnd.privania." + CURSOR_DIR;

	public static final int		STATUS_UNKNOWN			= 0;
	public static final int		STATUS_NEW				= 1;
	public static final int		STATUS_APPROVED			= 2;
	public static final int		STATUS_DISAPPROVED		= 3;
	public static final int		STATUS_DELETED			= 4;

	public static EventVideos getInstance() {
		if (inst == null) {
			inst = new EventVideos();
		}
		return inst;
	}

	private static EventVideos inst;

	/**
	 * Each index constant is the position of its column in PROJECTION, so the two must be
	 * reordered together.
	 */
	public interface EventVideosQuery {
		String[] PROJECTION = { "_id", "video_id", "event_id", "incident_id", "video_title", "video_subtitle",
				"video_source", "video_source_id", "video_source_img_big", "video_source_img_small", "status", "ut" };

		int	_ID						= 0;
		int	VIDEO_ID				= 1;
		int	EVENT_ID				= 2;
		int	INCIDENT_ID				= 3;
		int	VIDEO_TITLE				= 4;
		int	VIDEO_SUBTITLE			= 5;
		int	VIDEO_SOURCE			= 6;
		int	VIDEO_SOURCE_ID			= 7;
		int	VIDEO_SOURCE_IMG_BIG	= 8;
		int	VIDEO_SOURCE_IMG_SMALL	= 9;
		int	STATUS					= 10;
		int	UT						= 11;
	}

	/**
	 * The same events/{eid}/videos suffix goes on either base, for example eid 42 gives
	 * .../events/42/videos.
	 */
	public static Uri buildUri(int eid, boolean apiUri) {
		final String _eid = String.valueOf(eid);
		return apiUri ? API_URI.buildUpon().appendPath(_eid).appendPath(PATH_VIDEOS).build() : CONTENT_URI
				.buildUpon().appendPath(_eid).appendPath(PATH_VIDEOS).build();
	}

	public static Uri buildRecommendUri() {
		return BASE_API_URI.buildUpon().appendPath(PATH_VIDEOS).appendPath(PATH_RECOMMEND).appendPath("event")
				.build();
	}

	public static Uri buildVideoUri(int eid, int videoId) {
		return CONTENT_URI.buildUpon().appendPath(String.valueOf(eid)).appendPath(PATH_VIDEOS)
				.appendPath(String.valueOf(videoId)).build();
	}

	/**
	 * Reads the second path segment, which holds the event id when the path starts with
	 * events/{eid} as buildUri produces.
	 */
	public static String getEventId(Uri uri) {
		return uri.getPathSegments().get(1);
	}

	/**
	 * The API URI is read one segment further along than the content form, at index 2, so its base
	 * must contribute exactly one more leading segment.
	 */
	public static String getEventIdFromApiUri(Uri uri) {
		return uri.getPathSegments().get(2);
	}

	/**
	 * Index 3 matches the events/{eid}/videos/{videoId} layout built by buildVideoUri.
	 */
	public static String getVideoId(Uri uri) {
		return uri.getPathSegments().get(3);
	}

	@Override
	public boolean handleResponse(JsonObject response, Uri uri) {
		return false;
	}

	/**
	 * The event id comes from the request URI, not from each video, so every row goes to the same
	 * events/{eid}/videos content URI. A non-numeric id makes Integer.valueOf throw. Only
	 * incident_id may be absent or JSON null, in which case it becomes 0. Any other missing field
	 * makes Gson's get return null and the call on it throw. The ut column is never set, so it
	 * takes its schema default of 0.
	 */
	@Override
	public boolean handleResponse(JsonObject response, ApiLoader resource) {
		boolean hasVideos = false;

		final ContentResolver c = Application.getPrivaniaContentResolver();
		final JsonArray videos = response.get("videos").getAsJsonArray();

		final int eid = Integer.valueOf(getEventIdFromApiUri(resource.getRequest().getUri()));

		for (int i = 0; i < videos.size(); i++) {
			JsonObject video = videos.get(i).getAsJsonObject();

			final ContentValues cv = new ContentValues();
			cv.put("video_id", video.get("video_id").getAsInt());
			cv.put("event_id", video.get("event_id").getAsInt());
			cv.put("incident_id",
					video.get("incident_id") != null && !video.get("incident_id").isJsonNull() ? video.get("incident_id")
							.getAsInt() : 0);
			cv.put("video_title", video.get("video_title").getAsString());
			cv.put("video_subtitle", video.get("video_subtitle").getAsString());
			cv.put("video_source", video.get("video_source").getAsString());
			cv.put("video_source_id", video.get("video_source_id").getAsString());
			cv.put("video_source_img_big", video.get("video_source_img_big").getAsString());
			cv.put("video_source_img_small", video.get("video_source_img_small").getAsString());
			cv.put("status", getStatusId(video.get("status").getAsString()));

			c.insert(EventVideos.buildUri(eid, false), cv);
		}
		// True exactly when the array held at least one video, whatever the inserts returned.
		hasVideos = (videos != null && videos.size() > 0);
		return hasVideos;
	}

	/**
	 * The match ignores case, for example "Approved" gives 2. Null, empty or unrecognised text
	 * falls through to 0, which is STATUS_UNKNOWN.
	 */
	public static int getStatusId(String statusText) {
		int statusId = 0;
		if (statusText != null && !statusText.equals("")) {
			if (statusText.equalsIgnoreCase("new")) {
				statusId = STATUS_NEW;
			}
			else if (statusText.equalsIgnoreCase("approved")) {
				statusId = STATUS_APPROVED;
			}
			else if (statusText.equalsIgnoreCase("disapproved")) {
				statusId = STATUS_DISAPPROVED;
			}
			else if (statusText.equalsIgnoreCase("deleted")) {
				statusId = STATUS_DELETED;
			}
		}
		return statusId;
	}

	public static String getCreateTableSQL() {

		// UNIQUE on video_id with ON CONFLICT REPLACE makes a re-sent video delete the old row and
		// insert a fresh one with a new _id, rather than fail.
		return "CREATE TABLE " + TABLE_NAME + " ( _id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, video_id"
				+ " INTEGER, event_id INTEGER, incident_id INTEGER, video_title TEXT, "
				+ "video_subtitle TEXT, video_source TEXT, video_source_id TEXT, "
				+ "video_source_img_big TEXT, video_source_img_small TEXT, status INTEGER DEFAULT "
				+ EventVideos.STATUS_UNKNOWN + ", ut INTEGER DEFAULT 0, " + "UNIQUE (video_id"
				+ " ASC) ON CONFLICT REPLACE )";
	}
}
