package com.privania.android.api.network;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.privania.android.api.ApiLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Request is responsible of preparing the API call and keeping track of everything related, like parameters,
 * the end point URI, who's consuming this API response and basically everything related to the request.
 */
public class Request {

	/** Amount of one minute in seconds */
	public static final int MAX_AGE_1_MINUTE = 60;

	/** Amount of five minute in seconds */
	public static final int MAX_AGE_5_MINUTES = MAX_AGE_1_MINUTE * 5;

	/** Amount of half an hour in seconds */
	public static final int MAX_AGE_HALF_HOUR = MAX_AGE_1_MINUTE * 30;

	/** Amount of one hours in seconds */
	public static final int MAX_AGE_HOUR = MAX_AGE_1_MINUTE * 60;

	/** Amount of seconds for half a day expiration */
	public static final int MAX_AGE_HALF_DAY = (MAX_AGE_1_MINUTE * 60) * 12;

	/** Amount of seconds for one day expiration */
	public static final int MAX_AGE_DAY = MAX_AGE_1_MINUTE * 1440;

	/**
	 * Max age for the default {@link Request}, which is 1 minute.
	 */
	private int mMaxAge = MAX_AGE_1_MINUTE;

	/** Default method for this requests */
	private String mMethod = "GET";

	/** API Call parameters. */
	private Map<String, String> mParams;

	/** Endpoint URI to make the API call. */
	private final Uri mUri;

	/** Consumer of this API response. */
	private final PrivaniaAPIResponseHandler mResponseHandler;

	/**
	 * @param uri
	 * Reference to the endpoint URI where the API request will hit.
	 * @param handler
	 * The PrivaniaAPIResponseHandler reference.
	 * @param params
	 * The API call parameters if set.
	 * @param maxAge
	 * The maximum age in seconds for content to be considered still valid.
	 */
	public Request(final Uri uri, final PrivaniaAPIResponseHandler handler, final Map<String, String> params,
	        int maxAge) {
		// The map is kept as given, not copied, so setParam writes into the caller's map when one
		// was passed.
		mParams = params;
		mUri = uri;
		mResponseHandler = handler;
		mMaxAge = maxAge;
	}

	/**
	 * @param uri
	 * Reference to the endpoint URI where the API request will hit.
	 * @param handler
	 * The PrivaniaAPIResponseHandler reference.
	 */
	public Request(final Uri uri, final PrivaniaAPIResponseHandler handler) {
		this(uri, handler, null, MAX_AGE_1_MINUTE);
	}

	/**
	 * @param uri
	 * Reference to the endpoint URI where the API request will hit.
	 * @param handler
	 * The PrivaniaAPIResponseHandler reference.
	 * @param params
	 * The API call parameters if set.
	 */
	public Request(final Uri uri, final PrivaniaAPIResponseHandler handler, final Map<String, String> params) {
		this(uri, handler, params, MAX_AGE_1_MINUTE);
	}

	/** @return The maximum age in seconds for content to be considered still valid. */
	public final int getMaxAge() {
		return mMaxAge;
	}

	/**
	 * @param maxAge
	 * The maximum age in seconds for content to be considered still valid.
	 */
	public void setMaxAge(final int maxAge) {
		mMaxAge = maxAge;
	}

	/** @return The URI where this network request is going to be performed at. */
	public final Uri getUri() {
		return mUri;
	}

	/** @return The {@link PrivaniaAPIResponseHandler} consumer for the response. */
	public final PrivaniaAPIResponseHandler getAPIResponseHandler() {
		return mResponseHandler;
	}

	/**
	 * @param method
	 * The method's name.
	 */
	public final void setMethod(final String method) {
		mMethod = method;
	}

	/** @return The HTTP method used for this request. */
	public final String getMethod() {
		return mMethod;
	}

	/** @return The API call parameters if set. */
	public final Map<String, String> getParams() {
		return mParams;
	}

	/**
	 * Sets an API parameter name/value pair for the request for later consumption in {@link #getParams()}
	 * 
	 * @param key
	 * The parameter name.
	 * @param value
	 * The parameter value.
	 */
	public final void setParam(final String key, final String value) {
		// The map is created lazily, so getParams returns null until a parameter is set or a map
		// is passed in.
		if (mParams == null) {
			mParams = new HashMap<String, String>();
		}
		mParams.put(key, value);
	}

	/**
	 * Override this method to cleanup any resources created by the request.
	 */
	public void destroy() {
	}

	/**
	 * All entities API responses are handled by the following methods:
	 * {@link Request.PrivaniaAPIResponseHandler#handleResponse(JsonObject, ApiLoader)} and
	 * {@link Request.PrivaniaAPIResponseHandler#handleResponse(JsonObject, Uri)}
	 */
	public static interface PrivaniaAPIResponseHandler {
		boolean handleResponse(final JsonObject json, final Uri uri);

		boolean handleResponse(final JsonObject json, final ApiLoader loader);
	}
}
