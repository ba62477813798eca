package com.privania.android.api.entities;

import android.net.Uri;

import com.privania.android.api.ApiLoader;

/**
 * Topscorers of a single event
 * 
 * The events/{eventId}/topscorers resource requires an eventId parameter,
 * so the event ID is read back from the API request URI when the response
 * is stored. Apart from this it works the same as the other topscorers.
 * 
 */
public class EventTopscorers extends Topscorers {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("events").build();
	
	public static final Uri API_URI = BASE_API_URI.buildUpon().appendPath("events").build();
	
	@Override
	public Uri buildUri(int eventId, boolean apiUri) {
		String _eid = String.valueOf(eventId);
		return !apiUri ? CONTENT_URI.buildUpon()
				.appendPath(_eid).appendPath("topscorers")
				.build() : API_URI.buildUpon().appendPath(_eid)
				.appendPath("topscorers").build();
	}
	
	@Override
	protected Uri getUri(ApiLoader resource) {
		// The event ID is taken from segment 2 of the request URI, e.g. v3/events/55/topscorers
		// gives 55, so the stored rows belong to that event.
		int eventId = Integer.valueOf(getEventIdFromApiUri(resource.getRequest().getUri()));
		return buildUri(eventId, false);
	}
	
	public static String getEventId(Uri uri) {
		return uri.getPathSegments().get(1);
	}
	
	/**
	 * Segment 2 holds the ID because the API base path adds one segment before events.
	 */
	public static String getEventIdFromApiUri(Uri uri) {
		return uri.getPathSegments().get(2);
	}

}
