/*
 * Downloads the live events of one match and stores them locally. execute reads the "eid" extra,
 * checks connectivity and queues a signed API request. The Volley callbacks receive the reply, and
 * handleResponse turns its "events" array into content provider operations applied as one batch.
 * onBatchComplete then reports success. Each failure, from a missing id to a reply it cannot read,
 * ends in handleError with a TaskException.
 */
package com.privania.android.utils.task;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privania.android.Privania;
import com.privania.android.signing.SignatureType;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.db.DataCallback;
import com.privania.android.db.DbQuery;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class EventDownloadTask extends Task implements Response.ErrorListener, Response.Listener, DataCallback {

	
	public EventDownloadTask(Context context, TaskListener listener) {
		super(context, listener);
	}	

	@Override
	protected void execute() {
		// Extras must be set through setExtras before run. Without them, or without this key, eid
		// is empty and the task fails at once.
		String eid = getStringExtra("eid", "");
		if(TextUtils.isEmpty(eid)){
			handleError(new TaskException(this, "Hibas meccs azonosito", null));
			return;
		}
		if(AppUtils.isNetworkAvailable(getContext())){
			sendRequest(eid);
		}else{
			handleError(new TaskException(this, "Nincs net", null));
		}		
	}

	private void sendRequest(String eid) {
		PrivaniaApiRequest req = new PrivaniaApiRequest(SignatureType.BASIC, 0, MatchEventsContract.liveEventUriById(eid), this,
				this); 		
		Privania.getRequestQueue().add(req);	
	}

	@Override
	public void onResponse(Object json) {
		handleResponse((JSONObject) json);
		
	}

	public void handleResponse(JSONObject json) {
		
		try{			
			// A null reply, a missing key or an empty array all count as failure rather than as an
			// empty success, so the listener gets onTaskFailed.
			if (json != null && json.has("events") && json.getJSONArray("events").length() >0 ) {				
				DbQuery query = new DbQuery(Privania.getContext(), this) ;					
				ArrayList<ContentProviderOperation> upsert= new ArrayList<ContentProviderOperation>();
				MatchEventsContract.addEventOperations(json.getJSONArray("events"), upsert);
				query.applyBatch(900015, "com.privania.android", upsert );	
				
			}else{
				handleError(new TaskException(this, "Nincs meg a meccs az API válaszában", null));
			}
		}catch (Exception ex){
			handleError(new TaskException(this, "Hiba az API válasz feldolgozása közben", null));
		}	
	}	

	@Override
	public void onErrorResponse(VolleyError error) {
		// Only the cause of the Volley error is passed on, and that cause can be null.
		handleError(new TaskException(this, "Hibas valasz az API szervertől", error.getCause()));
		
	}

	@Override
	public void onBatchComplete(int tok, ContentProviderResult[] result) {
		Log.i("PRIVANIA", "TaskDownloadEvent finished");
		notifySuccess();
		
	}


}
