package com.privania.android.api.network;

import com.google.gson.JsonObject;

/**
 * Helper interface for classes that need to perform network requests asynchronously. By use of a helper
 * interface, the dependency on the AsyncTask framework can be removed from those classes.
 */
public interface ApiRequestHelper {
	/**
	 * Runs off the main thread; a thrown exception reaches onRequestComplete rather than the
	 * caller.
	 */
	JsonObject doBackgroundRequest(Integer... params) throws Exception;

	/**
	 * Called on the main thread; result is null when ex is set or the task was cancelled.
	 */
	void onRequestComplete(JsonObject result, Exception ex);
}
