/*
 * Uploads the current user's followed-tournament rows whose sync column equals 3 and merges the
 * server's answer back into local storage. execute queries them with token 1. onQueryComplete
 * serialises them with toJson and posts them, or reports success when the cursor is null or empty.
 * The reply's "user_follow_tournaments" array is applied as one content provider batch, "ufto_max"
 * is saved, and onBatchComplete completes the task. notifySuccess removes the "sync_ufto" setting
 * before the listener is told, so every success clears it.
 */
package com.privania.android.utils.task;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.Cursor;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privania.android.SessionManager;
import com.privania.android.Privania;
import com.privania.android.signing.SignatureType;
import com.privania.android.database.tables.TournamentProjection;
import com.privania.android.database.tables.TournamentTable;
import com.privania.android.database.tables.user.UserFollowTournamentsTable;
import com.privania.android.db.ContentCallback;
import com.privania.android.db.DataCallback;
import com.privania.android.db.DbQuery;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.utils.SettingsStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TournamentSyncTask extends Task implements Response.ErrorListener, Response.Listener, DataCallback, ContentCallback{
	
	public TournamentSyncTask(Context context, TaskListener listener) {
		super(context, listener);
	}	
	

	@Override
	public void onQueryComplete(int token, Object requestCookie, Cursor result) {
		// A result under any token other than the one issued by execute counts as a success
		// without uploading.
		if (token == 1) {
			if (result != null && result.getCount() != 0) {
				PrivaniaApiRequest req = new PrivaniaApiRequest(SignatureType.BASIC, 1, TournamentTable.getFollowTournamentsUri(), this,
						 this); 
				req.putBodyParam("data", toJson(result));
				Privania.getRequestQueue().add(req);		
			} else {
				notifySuccess();
			}
			// Closed in both branches once toJson has read every row.
			if (result != null) {
				result.close();
			}
		} else {
			notifySuccess();
		}		
	}
	

	@Override
	protected void notifySuccess() {
		SettingsStore.remove(getContext(), "sync_ufto");
		super.notifySuccess();
	}


	@Override
	public void onBatchComplete(int token, ContentProviderResult[] result) {
		notifySuccess();		
	}

	@Override
	public void onErrorResponse(VolleyError error) {		
		handleError(new TaskException(this,"TaskSyncTournament hiba az API válaszban", error));				
	}

	@Override
	public void onResponse(Object json) {
		handleResponse((JSONObject) json);		
	}


	public void handleResponse(JSONObject json) {
		try {
			// A null reply, a missing key or an empty array all end in failure. handleError is not
			// overridden, so this leaves the "sync_ufto" setting in place.
			if (json != null && json.has("user_follow_tournaments") &&
					json.getJSONArray("user_follow_tournaments").length() > 0) {			
				DbQuery query = new DbQuery(Privania.getContext(), this) ;					
				ArrayList<ContentProviderOperation> upsert= new ArrayList<ContentProviderOperation>();
				UserFollowTournamentsTable.addTournaments(json.getJSONArray("user_follow_tournaments"), upsert);
				query.applyBatch(900008, "com.privania.android", upsert );	
				// Saved as soon as applyBatch is issued, with "0" when "ufto_max" is absent.
				UserFollowTournamentsTable.saveMaxTournamentUpdate(getContext(), json.optString("ufto_max", "0"));				
			}else{
				handleError(new TaskException(this,"TaskSyncTournament: Nincs, vagy érvénytelen API válasz!", null));	
			}		
		} catch (Exception ex) {
			handleError(ex);
		}		
	}
	
	
	@Override
	protected void execute() {		
		String session = String.valueOf(SessionManager.getInstance().getUserId());
		new DbQuery(Privania.getContext(), this).query(
				1,
				UserFollowTournamentsTable.userTournamentsUri(session),
				TournamentProjection.tournamentFollowColumns,
				"ufto.sync=3",null, null);		
	}
	

	
    /**
     * Maps each tournament id to its sync state, sending "-1" as "0".
     */
    private String toJson(Cursor result) {
        result.moveToFirst();
        JSONObject obj = new JSONObject();
        while (!result.isAfterLast()) {
            try {
                // Column 24 holds the state and column 1 the id, so ("5","-1") becomes {"5":"0"}.
                // A null id makes put throw JSONException, and that row is skipped.
                String mSyncState = result.getString(24);               
                if ("-1".equals(mSyncState)) {
                    mSyncState = "0";                        
                }
                obj.put(result.getString(1), mSyncState);                
            } catch (JSONException e) {
            }
            result.moveToNext();
        }        
        return obj.toString();
    }

}
