/*
 * Success callback for the registration request. It stores the id the request was built with, not
 * anything read from the response, together with the current API version, and hands that id to
 * SessionManager as the device hash.
 */
package com.privania.android.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.privania.android.SessionManager;
import com.privania.android.utils.SettingsStore;

import org.json.JSONObject;

final class RegistrationResponseListener implements
		Response.Listener {
	final Context context;
	final String registrationId;

	RegistrationResponseListener(Context context, String registrationId) {
		this.context = context;
		this.registrationId = registrationId;
	}

	@Override
	public void onResponse(Object response) {
		// Casts the response to JSONObject before saving; saveRegistration never reads its
		// argument.
		saveRegistration((JSONObject) response);
	}

	public void saveRegistration(JSONObject jSONObject) {
		SettingsStore.putString(context, "gcm_reg_id", registrationId);
		// The version is saved as getApiVersion, the same value getStoredRegistrationId compares
		// against later.
		SettingsStore.putInt(context, "gcm_reg_app_v", AppUtils.getApiVersion(context));
		SessionManager.getInstance().setDeviceHash(registrationId);
		Log.v("AppGCMHelper", "uj registrationId szerverre mentve! " + registrationId);
	}

}
