/*
 * Syncs the user's followed events with the server. loadSyncData reports SYNC and queries local
 * follow-event rows whose sync column is 1. doBackgroundRequest either posts those rows as a JSON
 * array of follow and unfollow entries, or fetches changes since the stored ue_since value. A
 * response with status 1 is passed to UserFollowEvents.handleResponse, and ue_since is advanced.
 * Uploads also set the preference flags that let the events update and cleanup tasks run, and
 * clearFilter sets both back to false.
 */
package com.privania.android.updates.task;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.PrivaniaSession;
import com.privania.android.api.entities.UserFollowEvents;
import com.privania.android.api.network.PrivaniaApiService;
import com.privania.android.db.NotifyingAsyncQueryHandler;
import com.privania.android.updates.IUpdateTaskStatus;

import java.util.HashMap;
import java.util.Map;

public class TaskUserFollowEventSync extends TaskUserFollow {
    
    public TaskUserFollowEventSync(IUpdateTaskStatus listener) {
        super(listener);
    }

    @Override
    protected void loadSyncData() {
        setStatus(IUpdateTaskStatus.Status.SYNC);

        if(mQueryHandler == null){
            mQueryHandler = new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), this);
        }
 
        String _selection = "sync=?";
        String[] _selectionargs = { "1" };
        
        mQueryHandler.startQuery(TOKEN_SYNCQUERY, UserFollowEvents.buildUri(String.valueOf(mUserId), false), 
                                                 UserFollowEvents.UserFollowEventsQuery.PROJECTION, _selection, _selectionargs, "user_id");
    }

    @Override
    public JsonObject doBackgroundRequest(Integer... type) throws Exception {
        PrivaniaApiService _service = new PrivaniaApiService();
        JsonObject _jsonobject = null;
        // type[0] is TOKEN_UPLOAD_DATA when the base class uploads, and 0 when it downloads.
        if(type[0] == TOKEN_UPLOAD_DATA){
            Map<String, String> _params = new HashMap<String, String>();
            JsonArray _ufs = new JsonArray();
            int _status;
            
            // Runs on the request's background thread over the query cursor; the do-while reads
            // the first row unchecked, which upload allows because it only keeps non-empty
            // cursors.
            mSyncCursor.moveToFirst();
            do {
               // Column 3 holds the follow state: 1 becomes follow and any other value becomes
               // unfollow. Column 2 is sent as eid, so a row with 42 and 1 becomes
               // {"status":"follow","eid":42}.
               _status = mSyncCursor.getInt(3);
               JsonObject _jo = new JsonObject();
               _jo.addProperty("status", (_status == 1 ? "follow" : "unfollow"));
               _jo.addProperty("eid", mSyncCursor.getInt(2));
               _ufs.add(_jo);
               // A follow enables the events update task and an unfollow enables the cleanup task,
               // so one mixed batch can enable both.
               if(_status == 1){
                   PrivaniaPreferences.setBoolean(Application.getAppContext(), TaskUserEventsUpdate.FILTER_USER_EVENTS_UPDATE, true);
               } else {
                   PrivaniaPreferences.setBoolean(Application.getAppContext(), TaskUserEventsFilter.FILTER_USER_EVENTS_CLEANUP, true);
               }
            } while(mSyncCursor.moveToNext());
            mSyncCursor.close();
            // The whole batch goes out in one POST as the array's JSON string, together with the
            // user id and access token.
            _params.put("user_follow_events", _ufs.toString());
            _params.put("uid", String.valueOf(mUserId));
            _params.put("access_token", PrivaniaSession.getInstance().getAccessToken());
            
            _jsonobject = _service.post(UserFollowEvents.buildUri(String.valueOf(mUserId), true), _params);
        } else {
            // Defaults to 0 when no ue_since has been stored yet.
            int _since = PrivaniaPreferences.getInt(Application.getAppContext(), "ue_since", 0);
            _service.addParam("since", String.valueOf(_since));
            _jsonobject = _service.get(UserFollowEvents.buildUri(String.valueOf(mUserId), true));
        }
        
        // Only status 1 is handled; with any other value the response is returned without storing
        // anything.
        int _status = _jsonobject.get("status").getAsInt();
        if(_status == 1){
            UserFollowEvents.getInstance().handleResponse(_jsonobject, UserFollowEvents.buildUri(String.valueOf(mUserId), true));
            
            // A missing since becomes -1 and, like 0, leaves the stored value unchanged. A
            // response since of 1500 is saved and sent on the next download.
            int _since = (_jsonobject.get("since")!=null ? _jsonobject.get("since").getAsInt() : -1);
            if(_since > 0){
                PrivaniaPreferences.setInt(Application.getAppContext(), "ue_since", _since);
            }
        }
         
        return _jsonobject;
    }

	@Override
	protected void clearFilter() {
		// Sets both flags that uploads can set back to false.
		PrivaniaPreferences.setBoolean(Application.getAppContext(), TaskUserEventsFilter.FILTER_USER_EVENTS_CLEANUP, false);
		PrivaniaPreferences.setBoolean(Application.getAppContext(), TaskUserEventsUpdate.FILTER_USER_EVENTS_UPDATE, false);
	}
}
