/*
 * Pushes the current user's followed-team rows whose sync column equals 3 to the server and stores
 * what it returns. execute queries them with token 2. onQueryComplete encodes them with toJson and
 * posts them, or finishes at once when there are none. handleResponse batches the
 * "user_follow_teams" array into the local provider and saves "ufte_max", and onBatchComplete ends
 * the task. Every success passes through the override that removes the "sync_ufte" setting.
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
import com.privania.android.database.tables.TeamProjection;
import com.privania.android.database.tables.TeamsContract;
import com.privania.android.database.tables.user.UserFollowTeamsTable;
import com.privania.android.db.ContentCallback;
import com.privania.android.db.DataCallback;
import com.privania.android.db.DbQuery;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.utils.SettingsStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamSyncTask extends Task implements Response.ErrorListener, Response.Listener, DataCallback, ContentCallback{

	
	public TeamSyncTask(Context context, TaskListener listener) {
		super(context, listener);
	}
	
	@Override
	public void onQueryComplete(int token, Object requestCookie, Cursor result) {
		// Only token 2 from execute triggers the upload; any other token finishes the task as a
		// success.
		if (token == 2) {
			if (result != null && result.getCount() != 0) {
				PrivaniaApiRequest req = new PrivaniaApiRequest(SignatureType.BASIC, 1, TeamsContract.getFollowTeamsUri(), this,
						 this); 
				req.putBodyParam("data", toJson(result));
				Privania.getRequestQueue().add(req);		
			} else {
				notifySuccess();
			}
			// Closed in both branches, after toJson has copied the rows.
			if (result != null) {
				result.close();
			}
		} else {
			notifySuccess();
		}		
	}
	

	/**
	 * Maps each team id to its sync state, sending "-1" as "0".
	 */
	private String toJson(Cursor result) {
		result.moveToFirst();
		JSONObject obj = new JSONObject();
		while(!result.isAfterLast()){			
			try {
				// Column 17 holds the state and column 1 the id. A row ("42","-1") is sent as
				// {"42":"0"}, while ("43","3") stays "3"; a later row with the same id overwrites
				// the earlier one.
				String ufc =result.getString(17);				
				if ("-1".equals(ufc)) {
					ufc = "0";
				}
				obj.put(result.getString(1), ufc);
			} catch (JSONException e) {
			}
			result.moveToNext();
		}
		return obj.toString();
	}


	@Override
	public void onBatchComplete(int tok, ContentProviderResult[] result) {
		notifySuccess();		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		handleError(new TaskException(this,"TaskSyncTeam hiba az API válaszban", error));
		
	}

	@Override
	public void onResponse(Object json) {
		handleResponse((JSONObject) json);		
	}

	public void handleResponse(JSONObject json) {
		try {
			if (json != null && json.has("user_follow_teams") &&
					json.getJSONArray("user_follow_teams").length() > 0) {			
				DbQuery query = new DbQuery(Privania.getContext(), this) ;					
				ArrayList<ContentProviderOperation> upsert= new ArrayList<ContentProviderOperation>();
				UserFollowTeamsTable.addTeams(json.getJSONArray("user_follow_teams"), upsert);
				query.applyBatch(900009, "com.privania.android", upsert );
				// Called right after applyBatch is issued, not from onBatchComplete. optString
				// yields "0" when the key is absent.
				UserFollowTeamsTable.saveMaxTeamUpdate(getContext(), json.optString("ufte_max", "0"));				
			}else{
				handleError(new TaskException(this,"TaskSyncTeam: Nincs, vagy érvénytelen API válasz!", null));	
			}		
		} catch (Exception ex) {
			// Raw exceptions are wrapped by Task.handleError with its generic message.
			handleError(ex);
		}		
	}

	
	@Override
	protected void notifySuccess() {
		SettingsStore.remove(getContext(), "sync_ufte");
		super.notifySuccess();
	}


	@Override
	protected void execute() {
		String session = String.valueOf(SessionManager.getInstance().getUserId());
		new DbQuery(Privania.getContext(), this).query(
				2,
				UserFollowTeamsTable.userTeamsUri(session),
				TeamProjection.teamFollowColumns,
				"ufte.sync=3",null, null);
		
	}

}
