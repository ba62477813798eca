/*
 * Keeps the signed-in user's session as a JSON object in a lazily created singleton. It is loaded
 * once from the "session" key of SecureStore and written back there after each change. When
 * nothing is stored or the text is not valid JSON, default values with an empty token are used.
 * Login state depends only on whether the access token is non-empty. Construction reads
 * Privania.getAppContext, so the first getInstance call must come after the application's
 * onCreate.
 */
package com.privania.android;

import android.text.TextUtils;

import com.privania.android.utils.AppUtils;
import com.privania.android.utils.SecureStore;
import com.privania.android.utils.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {

	// Singleton.
	private static SessionManager instance;

	// User credentials.
	private JSONObject session;

	/**
	 * Defaults chosen here are held only in memory until a mutator calls saveSession.
	 */
	private SessionManager() {
		// Load session.
		String serializedSession = SecureStore.getString3(Privania.getAppContext(), "session", null);

		// Session exist?
		if (serializedSession != null) {
			try {
				session = new JSONObject(serializedSession);
			} catch (JSONException e) {
				session = null;
			}
		}

		// Initialize with default values
		if (session == null) {
			resetSession();
		}
	}

	public static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	private void resetSession() {
		// Initialize with default values
		session = new JSONObject();
		try {
			session.put("uid", 0);
			session.put("access_token", "");
			session.put("privania_level", 0);
			session.put("name", "");
			session.put("username", "");
			session.put("picture", "");
			// Putting null removes the key, so getDeviceHash falls back to null.
			session.put("device_hash", null);
		} catch (JSONException e) {
			// Ignore..
		}
	}

	private void saveSession() {
		if (session != null) {
			SecureStore.putString2(Privania.getAppContext(), "session", session.toString());
		}
	}

	/**
	 * Both arguments must be non-null. Missing fields default to 0 or "", and any earlier device
	 * hash is dropped.
	 */
	public final void updateSession(JSONObject auth, JSONObject user) {
		// Initialize session.
		try {
			session = new JSONObject();
			session.put("uid", auth.optInt("uid", 0));
			session.put("access_token", auth.optString("access_token", ""));
			session.put("privania_level", user.optInt("privania_level", 0));
			session.put("name", user.optString("name", ""));
			session.put("username", user.optString("username", ""));
			session.put("picture", user.optString("picture", ""));
			session.put("device_hash", null);
			saveSession();
		} catch (JSONException e) {
			// Ignore..
		}
	}

	/**
	 * After this, isLoggedIn returns false because the stored token is "".
	 */
	public final void clearSession() {
		resetSession();
		saveSession();
	}

	/**
	 * Example: a token of "abc" gives true, and a token of "" or a missing token gives false.
	 */
	public final boolean isLoggedIn() {
		// Is logged in?
		return session != null && !TextUtils.isEmpty(session.optString("access_token", ""));
	}

	public final int getUid() {
		// Return uid.
		return session != null ? session.optInt("uid", 0) : 0;
	}

	public final String getAccessToken() {
		// Return access_token.
		return session != null ? session.optString("access_token", "") : "";
	}

	public final String getDeviceHash() {
		// Return device_hash.
		return session != null ? session.optString("device_hash", null) : null;
	}

	public final void setDeviceHash(String deviceHash) {
		if (session == null) {
			resetSession();
		}

		// Update device_hash.
		try {
			// Stores the AppUtils.sha1 form of the input, not the raw value. If that is null,
			// putOpt leaves the old value in place.
			session.putOpt("device_hash", AppUtils.sha1(deviceHash));
			saveSession();
		} catch (JSONException e) {
			// Ignore...
		}
	}

	public final int getUserId() {
		return getUid();
	}

}
