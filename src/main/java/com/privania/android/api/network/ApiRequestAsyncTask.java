package com.privania.android.api.network;

import android.os.AsyncTask;

import com.google.gson.JsonObject;

/**
 * An {@link AsyncTask} implementation specialized for handling API requests asynchronously. This is used as a
 * convenience in the Activities that only need to do one request and can assume that the Activity instance
 * which created it will live throughout the execution of the request.
 */
public class ApiRequestAsyncTask extends AsyncTask<Integer, Void, JsonObject> {
	private final ApiRequestHelper mHelper;

	private Exception mException;

	public ApiRequestAsyncTask(final ApiRequestHelper helper) {
		mHelper = helper;
	}

	@Override
	protected JsonObject doInBackground(Integer... params) {
		try {
			// Any exception is kept for onRequestComplete instead of being thrown on the worker
			// thread.
			return mHelper.doBackgroundRequest(params);
		} catch (Exception e) {
			mException = e;
			return null;
		}
	}

	@Override
	protected void onCancelled() {
		if (mHelper != null) {
			mHelper.onRequestComplete(null, mException);
		}
	}

	@Override
	protected void onPostExecute(final JsonObject result) {
		if (mHelper != null) {
			mHelper.onRequestComplete(result, mException);
		}
	}
}
