/*
 * Runs one API request for a set of listeners and tracks its lifecycle through the Status values
 * NEW, LOADING, READY and ERROR. execute starts an ApiRequestAsyncTask, which calls
 * doBackgroundRequest and then onRequestComplete. A GET is skipped while the expiry time stored in
 * preferences under the loader id has not passed; in that case a small cache_ok object is returned
 * instead. A network response is checked for a newer app version and for a status of 1, then
 * passed to the request's response handler, which reports whether the database was written. Every
 * status change is pushed to all listeners.
 */
package com.privania.android.api;

import android.content.ContentResolver;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.api.ApiLoaderListener.Status;
import com.privania.android.api.network.ApiRequestAsyncTask;
import com.privania.android.api.network.ApiRequestHelper;
import com.privania.android.api.network.NetworkException;
import com.privania.android.api.network.Request;
import com.privania.android.api.network.PrivaniaApiService;
import com.privania.android.util.Helpers;

import java.util.Iterator;
import java.util.Vector;

public class ApiLoader implements ApiRequestHelper {
	
	private final Vector<ApiLoaderListener> mListeners = new Vector<ApiLoaderListener>();
	protected ContentResolver mContentResolver;
	private Request mRequest;
	private String mId;
	
	/**
	 * The constructor replaces UNKNOWN with NEW; UNKNOWN is set again only by destroy.
	 */
	private Status mStatus = Status.UNKNOWN;
	private boolean mForceReload = false;
	private JsonObject mResponse;
	private boolean mDataSavedToDb = false;
	private Exception mException;

	public ApiLoader(ContentResolver contentResolver, ApiLoaderListener listener) {
		mStatus = Status.NEW;
		mContentResolver = contentResolver;
		addListener(listener);
	}

	/**
	 * Callers must set the request and the id first, because both the cache key and the cache
	 * expiry use getId.
	 */
	@Override
	/** Request > PrivaniaApiService > PrivaniaAPIResponseHandler */
	public JsonObject doBackgroundRequest(Integer... params) throws Exception {
		Request _request = getRequest();
		
		if (_request == null) {
			return null;
		}
		
		JsonObject _response;
	    
		// A cache hit skips the network, version check and handler, so mResponse and
		// mDataSavedToDb stay as they were.
		final boolean useCache = checkCache();
		
		if (useCache) {
			_response = new JsonObject();
			_response.addProperty("cache_ok", true);
			return _response;
		}
		
		/* No cache available or needs forced reload */
		
		PrivaniaApiService _service = new PrivaniaApiService();

		String _method = _request.getMethod();
		
		if (_method.equalsIgnoreCase("POST")) {
			_response = _service.post(_request.getUri(), _request.getParams());
		} else if (_method.equalsIgnoreCase("PUT")) {
			_response = _service.put(_request.getUri(), _request.getParams());
		} else if (_method.equalsIgnoreCase("DELETE")) {
			_response = _service.delete(_request.getUri(), _request.getParams());
		} else {
			// Any method other than POST, PUT or DELETE is sent as a GET.
			_response = _service.get(_request.getUri(), _request.getParams());
		}
		
		mResponse = _response;
		
		try {
			// Dispatch local analytics hits
			GoogleAnalytics.getInstance(Application.getAppContext()).dispatchLocalHits();
		} catch (Exception e) {
			// Nothing
		}
		
		/* Check the version - any API request will bring update */
		try {
			// This is kept in its own try block, so a missing or badly shaped version field never
			// fails the request.
			if (_response.has("version")) {
				int latestAndroidVersion = _response.get("version").getAsJsonObject().get("android").getAsInt();
				int currentAndroidVersion = Application.getApplicationVersion();
				if (latestAndroidVersion > currentAndroidVersion) {
					PrivaniaPreferences.setInt(Application.getAppContext(), "latest_android_version", latestAndroidVersion);
				}
			}
		} catch (Exception e) {
			// Nothing
		}
		
		int status = _response.get("status").getAsInt();
		
		// Update cache (we lets care about GETs only)
		
		if (status == 1 && _request.getMethod().equalsIgnoreCase("GET")) {
			// The expiry is the current Unix time plus the request's max age. With a max age of
			// 300 at time 1000, the stored value is 1300, and checkCache serves from cache until
			// time 1299.
			PrivaniaPreferences.setInt(Application.getAppContext(), getId(), (Helpers.getUnixTime() + _request.getMaxAge()));
		}
		
		// Clears the flag once a network response has arrived, so the next plain execute can use
		// the cache again.
		setForceReload(false);
		
		// A non-1 status becomes a NetworkException carrying the server's message and error code,
		// and the handler is never called.
		if (status != 1) {
			int errorCode = _response.get("errorCode").getAsInt();
			throw new NetworkException(_response.get("errorMsg").getAsString(), true, errorCode);
		}
		
		try {
			Request.PrivaniaAPIResponseHandler sarh = getRequest().getAPIResponseHandler();
			if (sarh != null) {
				mDataSavedToDb = sarh.handleResponse(_response, this);
			} else {
				// A request without a handler counts as saved.
				mDataSavedToDb = true;
			}
		} catch (ApiException apiException) {
			// ApiException is passed on to the caller.
			throw apiException;
		} catch (Exception e) {
			// Any other handler failure fails the request too; the data was not saved, so the
			// cache expiry set above is cleared and the next request goes to the network.
			mDataSavedToDb = false;
			PrivaniaPreferences.setInt(Application.getAppContext(), getId(), 0);
			throw e;
		}
		
		return _response;
	}
	
	private boolean checkCache() {
		final Request _request = getRequest();
		
		if (isForceReload() || !_request.getMethod().equals("GET")) {
			return false;
		}
		
		final int ts = Helpers.getUnixTime();
		int expiration = PrivaniaPreferences.getInt(Application.getAppContext(), getId(), 0);
		
		// The comparison is strict, so the cache expires exactly at the stored second. With no
		// stored entry, 0 is used and the request goes to the network.
		return (expiration > ts);
	}

	@Override
	public void onRequestComplete(JsonObject response, Exception exception) {

		// Only a loader that succeeds is removed from the manager. A failed one stays registered
		// under its id with ERROR status.
		if (exception != null) {
			setException(exception);
			setStatus(Status.ERROR);
		} else {
			setStatus(Status.READY);
			Application.getApiLoaderManager().removeApiLoader(this);
		}
	}
	
	public final void execute() {
		
		if (mStatus == Status.NEW) {
			doRequest();
		} else {
			// That means it has already been executed and its data can be reused
			notifyListeners();
		}
	}
	
	private final void doRequest() {
		setStatus(Status.LOADING);
		
		ApiRequestAsyncTask aT = new ApiRequestAsyncTask(this);
		aT.execute();
	}
	
	public final JsonObject getResponse() {
		return mResponse;
	}

	public int getListenersCount() {
	return mListeners.size();
	}

	public boolean hasListeners() {
		return !mListeners.isEmpty();
	}
	
	public boolean isListenerExists(ApiLoaderListener listener) {
	return mListeners.contains(listener);
	}

	public void addListener(ApiLoaderListener listener) {
	// Duplicates are ignored, so each listener is notified at most once per change.
	if (!isListenerExists(listener)) mListeners.add(listener);
	}

	public boolean removeListener(ApiLoaderListener listener) {
	return mListeners == null ? false : mListeners.remove(listener);
	}

	public Vector<ApiLoaderListener> getListeners() {
	return mListeners;
	}

	/**
	 * Notifies all listeners of the current status
	 */

	protected final void notifyListeners() {
	Iterator<ApiLoaderListener> itr = new Vector<ApiLoaderListener>(getListeners()).iterator();

		while (itr.hasNext()) {
			try {
				ApiLoaderListener l = itr.next();
				// Each listener runs in its own try block, so one that throws does not stop the
				// rest from being notified.
				l.onApiLoaderStatusChange(this, getStatus());
			} catch (Exception e) { }
		}
	}

	public Status getStatus() {
	return mStatus;
	}

	public void setStatus(Status status) {
	if(mStatus != status) {
		// Setting the same status again or setting UNKNOWN changes nothing and notifies no one.
		if (status != Status.UNKNOWN) {
			mStatus = status;
			notifyListeners();
		}
	}
	}
	
	public final void forceReload() {
	// We do not want to have multiple simultanious requests to API
	if (mStatus != Status.LOADING) {
			setForceReload(true);
			doRequest();
		}
	}
	
	public final boolean isForceReload() {
	return mForceReload;
	}
	
	public final void setForceReload(boolean forceReload) {
	mForceReload = forceReload;
	}

	public Request getRequest() {
	return mRequest;
	}

	public void setRequest(Request request) {
	this.mRequest = request;
	}
	
	public void setId(String id) {
	this.mId = id;
	}
	
	public String getId() {
	return mId;
	}
	
	public boolean isDatabaseModified() {
	return this.mDataSavedToDb;
	}
	
	public Exception getException() {
	return mException;
	}
	
	public void setException(Exception exception) {
	this.mException = exception;
	}
	
	public void destroy() {
	mListeners.clear();
	// The status is set directly instead of through setStatus, which ignores UNKNOWN; no listener
	// is notified, and the list has just been cleared anyway.
	mStatus = Status.UNKNOWN;
	mContentResolver = null;
	
		if (mRequest != null) {
			mRequest.destroy();
			mRequest = null;
		}
	}
}
