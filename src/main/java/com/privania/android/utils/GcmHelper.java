/*
 * Keeps one push registration id stored in settings and reported to the server. ensureRegistered
 * checks the stored id, and when it is missing or was saved under a different API version,
 * RegisterTask obtains a new id off the main thread and calls sendRegistrationToServer. That
 * method clears the stored pair and posts the id with device details. Only
 * RegistrationResponseListener writes the id and its version back, so an id counts as registered
 * only after the server has answered.
 */
package com.privania.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.b.a.accounts.AccountUris;
import com.privania.android.signing.SignatureType;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.utils.SettingsStore;

public class GcmHelper {

	private static final String TAG = "AppGCMHelper";

	/**
	 * Does nothing while a stored id for the current API version exists; otherwise starts a
	 * background registration.
	 */
	public static void ensureRegistered() {
		final Context context = Privania.getAppContext();
		String regId = getStoredRegistrationId(context);
		if (regId.isEmpty()) {
			registerInBackground(context);
		} 
	}
	
	public static void clearRegistration() {
		clearStoredRegistration(Privania.getAppContext());
	}

	/**
	 * Removes both keys together so an id is never left without its version; a null context is
	 * ignored.
	 */
	public static void clearStoredRegistration(final Context context) {
		if (context != null) {
			SettingsStore.remove(context, "gcm_reg_id");
			SettingsStore.remove(context, "gcm_reg_app_v");
		}
	}

	/**
	 * Returns true only when Play services report SUCCESS. A user-recoverable error also shows the
	 * resolution dialog under request code PLAY_SERVICES_RESOLUTION_REQUEST, and either failure
	 * path returns false.
	 */
	public static boolean checkPlayServices(Activity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * An empty result means there is no usable registration and the caller should register.
	 */
	private static String getStoredRegistrationId(Context context) {
		String registrationId = SettingsStore.getStringOrDefault(
				context, "gcm_reg_id", "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "GCM registration not found.");
			return "";
		}
		// The version is -1 when none was saved. A mismatch with the current API version clears
		// both keys, so an app update whose API digits change forces a new registration.
		int registeredVersion = SettingsStore.getInt(context, "gcm_reg_app_v", -1);
		if (registeredVersion != AppUtils.getApiVersion(context)) {
			Log.i(TAG, "App version changed.");
			clearStoredRegistration(context);
			return "";
		}
		return registrationId;
	}

	
	/**
	 * The GCM register call blocks, so it runs in an AsyncTask. RegisterTask ignores the three
	 * null arguments.
	 */
	private static void registerInBackground(Context context) {
		new RegisterTask(context).execute((Void) null, (Void) null, (Void) null);
	}

	static void sendRegistrationToServer(final Context context, final String registrationId) {
		// Clearing first means the device counts as unregistered until the server's answer is
		// saved. A failed request therefore leads to a retry on the next ensureRegistered.
		clearStoredRegistration(context);
		// The TOO_MANY_REGISTRATIONS result is matched ignoring case and is never sent, so storage
		// stays empty.
		if ("TOO_MANY_REGISTRATIONS".equalsIgnoreCase(registrationId)) return;

		// The listener carries the id so that it stores exactly the value that was sent.
		final PrivaniaApiRequest registrationRequest = new PrivaniaApiRequest(SignatureType.BASIC, 1, AccountUris.getGcmRegisterUri(),
				new RegistrationResponseListener(context, registrationId), null);
		registrationRequest.putBodyParam("gcm_reg_id", registrationId);
		// The full version code is sent here, while storage keeps the shorter getApiVersion value.
		registrationRequest.putBodyParam("gcm_reg_app_v", AppUtils.getAppVersionCode(context));
		registrationRequest.putBodyParam("device_model", Build.BRAND + " " + Build.MODEL);
		registrationRequest.putBodyParam("device_api_level", AppUtils.getSdkVersion());
		registrationRequest.putBodyParam("device_is_tablet", context.getResources().getBoolean(R.bool.has_two_panes) ? 49 : 48);// character code of '1' or '0'
		Privania.getRequestQueue().add(registrationRequest);
	}

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
}
