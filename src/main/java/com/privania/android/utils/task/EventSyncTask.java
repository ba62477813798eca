/*
 * Pushes the current user's followed-event rows whose sync column equals 3 to the server, then
 * writes the server's reply back. execute queries them with token 3. onQueryComplete packs the
 * rows into a JSON map and sends it, or reports success at once when nothing matches. The reply's
 * "user_follow_events" array becomes one batch of content provider operations, and onBatchComplete
 * ends the task. Every success goes through the overridden notifySuccess, which first removes the
 * "sync_ufe" setting.
 */
package com.privania.android.utils.task;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privania.android.SessionManager;
import com.privania.android.Privania;
import com.privania.android.signing.SignatureType;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.database.tables.user.UserFollowEventsColumns;
import com.privania.android.database.tables.user.UserFollowEventsTable;
import com.privania.android.db.ContentCallback;
import com.privania.android.db.DataCallback;
import com.privania.android.db.DbQuery;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.utils.SettingsStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EventSyncTask extends Task implements Response.ErrorListener, Response.Listener, DataCallback, ContentCallback{

	
	public EventSyncTask(Context context, TaskListener listener) {
		super(context, listener);
	}
	
	@Override
	protected void execute() {
		String session = String.valueOf(SessionManager.getInstance().getUserId());
		new DbQuery(Privania.getContext(), this).query(
				3,
				UserFollowEventsTable.userUfeUri(session),
				UserFollowEventsColumns.userFollowEventsProjection,
				"ufe.sync=3",
				null, null);
		
	}

	@Override
	public void onQueryComplete(int token, Object requestCookie, Cursor result) {
		// Only the token issued by execute starts the upload; a result under any other token ends
		// the task as a success.
		if (token == 3) {
			if (result != null && result.getCount() != 0) {
				Log.i("PRIVANIA", "eventSync cursor: " + result.getCount());
				PrivaniaApiRequest req = new PrivaniaApiRequest(SignatureType.BASIC, 1, MatchEventsContract.followUri(), this,
						 this); 
				req.putBodyParam("data", toJson(result));
				Privania.getRequestQueue().add(req);		
			} else {
				notifySuccess();
			}
			// The cursor is closed in both branches, after toJson has already read it fully into a
			// string.
			if (result != null) {
				result.close();
			}
		} else {
			notifySuccess();
		}
		
	}

	@Override
	public void onBatchComplete(int token, ContentProviderResult[] result) {
		notifySuccess();		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		handleError(new TaskException(this,"TaskSyncEvent hiba az API válaszban", error));		
	}

	@Override
	public void onResponse(Object json) {
		handleResponse((JSONObject) json);		
	}

	public void handleResponse(JSONObject json) {
		try {
			if (json != null && json.has("user_follow_events") &&
					json.getJSONArray("user_follow_events").length() > 0) {			
				DbQuery query = new DbQuery(Privania.getContext(), this) ;					
				ArrayList<ContentProviderOperation> upsert= new ArrayList<ContentProviderOperation>();			
				UserFollowEventsTable.addEvents(json.getJSONArray("user_follow_events"), upsert);
				query.applyBatch(900016, "com.privania.android", upsert );	
			}else{
				handleError(new TaskException(this,"TaskSyncEvent: Nincs, vagy érvénytelen API válasz!", null));	
			}		
		} catch (Exception ex) {
			// Here the raw exception is passed on, so Task.handleError wraps it in its generic
			// TaskException.
			handleError(ex);
		}
		
	}
	
	@Override
	protected void notifySuccess() {
		SettingsStore.remove(getContext(), "sync_ufe");
		super.notifySuccess();
	}
	
	/**
	 * Builds one JSON object keyed by column 2 with column 3 as the value, e.g. rows ("7","1") and
	 * ("9","0") give {"7":"1","9":"0"}. A repeated key keeps the last row's value, and a row whose
	 * put throws JSONException is skipped.
	 */
	private String toJson(Cursor mData) {
		
		mData.moveToFirst();
		JSONObject obj = new JSONObject();
		while(!mData.isAfterLast()){	
			try {
				obj.put(mData.getString(2), mData.getString(3));
			} catch (JSONException e) {
			}
			mData.moveToNext();
		}
		Log.i("PRIVANIA", "prep: " + obj.toString());
		return obj.toString();
	}

}
