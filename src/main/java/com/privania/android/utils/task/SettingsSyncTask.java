/*
 * Uploads the user's locally stored preferences to the account settings endpoint in one signed
 * request. execute builds the request, fills its body from SettingsStore and queues it. The
 * response body is ignored, so any reply counts as success. Both outcomes record the result in the
 * "sync_cfg" flag (true on failure, false on success). Each also sends an analytics event labelled
 * Failure or Success and drops the request reference before handing over to the base class.
 */
package com.privania.android.utils.task;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.privania.android.Privania;
import com.privania.android.signing.SignatureType;
import com.privania.android.b.a.accounts.AccountUris;
import com.privania.android.network.ApiError;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.SettingsStore;

import org.json.JSONObject;

public class SettingsSyncTask extends Task implements Response.ErrorListener, Response.Listener{

	/**
	 * Held from execute until the first outcome so the body helpers can add parameters; it is
	 * cleared on success or failure.
	 */
	PrivaniaApiRequest req;
	
	
	public SettingsSyncTask(Context context, TaskListener listener) {
		super(context, listener);
	}

	@Override
	protected void execute() {
		req = new PrivaniaApiRequest(SignatureType.BASIC, 1, AccountUris.getSettingsUri(), this,
				 this);
		// Must come after the constructor call above, because every body helper writes into req.
		putDefaultSettings();
		dispatchRequest();		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// ApiError instances are reported separately first; the Volley error itself is not
		// attached to the TaskException.
		if (error instanceof ApiError) {
			AppUtils.reportError(error, null);
		}
		handleError(new TaskException(this,"Nem sikerült a settings szinkronizálás", null));		
	}

	@Override
	public void onResponse(Object json) {
		handleResponse((JSONObject) json);		
	}

	public void handleResponse(JSONObject json) {
		notifySuccess();		
	}
	
	@Override
	protected void handleError(Exception ex) {
		// Also runs when execute throws inside Task.run, so the flag is set even if the request
		// was never queued.
		SettingsStore.putBoolean(getContext(), "sync_cfg", true);
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder("Synchronization", "Settings");
		builder.setLabel("Failure");
		Privania.getTracker().trackEvent(getContext(), builder, null, null);
		Log.e("PRIVANIA", "settings sync error", ex);
		clearRequest();
		super.handleError(ex);
	}
	
	@Override
	protected void notifySuccess() {
		SettingsStore.putBoolean(getContext(), "sync_cfg", false);
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder("Synchronization", "Settings");
		builder.setLabel("Success");
		Privania.getTracker().trackEvent(getContext(), builder, null, null);
		Log.e("PRIVANIA", "settings sync success");
		clearRequest();
		super.notifySuccess();
	}

	private void putDefaultSettings() {
		req.putBodyParam("use_24h_format", getBoolean("use_24h_format", true));
		req.putBodyParam("pref_theme_id", SettingsStore.getInt(getContext(), "pref_theme_id", 16750592));
		req.putBodyParam("pref_night_mode", getBoolean("pref_night_mode", false));
		req.putBodyParam("notify_vibrate", getBoolean("notify_vibrate", false));
		req.putBodyParam("pref_news_language", SettingsStore.getStringOrDefault(getContext(), "pref_news_language", "en"));
		req.putBodyParam("notify_nw", getBoolean("notify_nw", false));
		req.putBodyParam("notify_news", SettingsStore.getInt(getContext(), "notify_news", -1));
		req.putBodyParam("notify_news_vibrate", getBoolean("notify_news_vibrate", false));
		putNotifySettings("to");
		putNotifySettings("te");
		putNotifySettings("g");				
	}

	/**
	 * Adds five flags for one prefix, e.g. "te" gives notify_te, notify_te_result,
	 * notify_te_begin, notify_te_period and notify_te_end. Each is "0" unless stored as true.
	 */
	private void putNotifySettings(String prefix) {
		String notifyPref = "notify_"+prefix;
		req.putBodyParam(notifyPref, getBoolean(notifyPref, false));
		req.putBodyParam(notifyPref+"_result", getBoolean(notifyPref+"_result", false));
		req.putBodyParam(notifyPref+"_begin", getBoolean(notifyPref+"_begin", false));
		req.putBodyParam(notifyPref+"_period", getBoolean(notifyPref+"_period", false));
		req.putBodyParam(notifyPref+"_end", getBoolean(notifyPref+"_end", false));
		
	}

	private void dispatchRequest() {
		Privania.getRequestQueue().add(req);	
	}	
	
	private void clearRequest(){
		this.req = null;
	}
	
	/**
	 * Boolean settings are sent as the strings "1" and "0".
	 */
	private String getBoolean(String key, boolean def){
		return SettingsStore.getBoolean2(getContext(), key, def) ? "1" : "0";		
	}

}
