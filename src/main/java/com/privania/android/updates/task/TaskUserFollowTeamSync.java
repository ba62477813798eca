/*
 * Syncs the teams the user follows with the server, using the participant follow entities.
 * loadSyncData reports SYNC and queries local rows whose sync column is 1. doBackgroundRequest
 * either posts those rows as a JSON array keyed by pid, or fetches changes since the stored
 * uf_since value. A response with status 1 goes to UserFollowParticipants.handleResponse and
 * advances uf_since. Uploads set the events update or cleanup flag for each row. Any follow also
 * clears the cached entry for the user's by-date events, and clearFilter sets both flags back to
 * false.
 */
package com.privania.android.updates.task;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.PrivaniaSession;
import com.privania.android.api.entities.UserFollowParticipants;
import com.privania.android.api.network.PrivaniaApiService;
import com.privania.android.db.NotifyingAsyncQueryHandler;
import com.privania.android.updates.IUpdateTaskStatus;

import java.util.HashMap;
import java.util.Map;

public class TaskUserFollowTeamSync extends TaskUserFollow {
    
    public TaskUserFollowTeamSync(IUpdateTaskStatus listener) {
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
        
        mQueryHandler.startQuery(TOKEN_SYNCQUERY, UserFollowParticipants.buildUri(String.valueOf(mUserId), false), 
                                           UserFollowParticipants.UserFollowParticipantQuery.PROJECTION, _selection, _selectionargs, "user_id");
    }

    @Override
    public JsonObject doBackgroundRequest(Integer... type) throws Exception {
        PrivaniaApiService _service = new PrivaniaApiService();
        JsonObject _jsonobject = null;
        // type[0] is TOKEN_UPLOAD_DATA for an upload, and 0 for a download started by loadFromWeb.
        if(type[0] == TOKEN_UPLOAD_DATA){
            Map<String, String> _params = new HashMap<String, String>();
            JsonArray _ufs = new JsonArray();
            int _status;
            boolean _yfollow = false;
            
            // The do-while reads the first row without a check, which holds because upload only
            // keeps cursors with rows.
            mSyncCursor.moveToFirst();
            do {
               JsonObject _jo = new JsonObject();
               // Column 3 is the follow state, where 1 means follow and anything else unfollow.
               // Column 2 is sent as pid, so a row with 15 and 0 becomes
               // {"status":"unfollow","pid":15}.
               _status = mSyncCursor.getInt(3);
               _jo.addProperty("status", (_status == 1 ? "follow" : "unfollow"));
               _jo.addProperty("pid", mSyncCursor.getInt(2));
               _ufs.add(_jo);
               
               // Each follow enables the events update task and each unfollow enables the cleanup
               // task; _yfollow records whether the batch held any follow.
               if(_status == 1){
                   PrivaniaPreferences.setBoolean(Application.getAppContext(), TaskUserEventsUpdate.FILTER_USER_EVENTS_UPDATE, true);
                   _yfollow = true;
               } else {
                   PrivaniaPreferences.setBoolean(Application.getAppContext(), TaskUserEventsFilter.FILTER_USER_EVENTS_CLEANUP, true);
               }
            } while(mSyncCursor.moveToNext());
            mSyncCursor.close();
            // Runs once per batch, after the loop, and only when at least one follow was seen.
            if(_yfollow){
                // Built without the date suffix, so it equals only the start of the loader ids
                // that TaskUserEventsUpdate builds, such as user_events_bydate_7_ plus a day.
                String _id = "user_events_bydate_"+PrivaniaSession.getInstance().getUserId();
                PrivaniaPreferences.clearCache(Application.getAppContext(), _id);
            }
            // All rows travel in one POST under user_follow_teams, along with the user id and
            // access token.
            _params.put("user_follow_teams", _ufs.toString());
            _params.put("uid", String.valueOf(mUserId));
            _params.put("access_token", PrivaniaSession.getInstance().getAccessToken());
            
            _jsonobject = _service.post(UserFollowParticipants.buildUri(String.valueOf(mUserId), true), _params);

        } else {
            // Defaults to 0 when no uf_since value has been stored.
            int _since = PrivaniaPreferences.getInt(Application.getAppContext(), "uf_since", 0);
            _service.addParam("since", String.valueOf(_since));
            _jsonobject = _service.get(UserFollowParticipants.buildUri(String.valueOf(mUserId), true));
        }
        
        // Only status 1 updates local data and uf_since; any other value returns the response
        // unchanged.
        int _status = _jsonobject.get("status").getAsInt();
        if(_status == 1){
            UserFollowParticipants.getInstance().handleResponse(_jsonobject, UserFollowParticipants.buildUri(String.valueOf(mUserId), true));
            
            // A missing since becomes -1, and any value of 0 or less keeps the stored uf_since. A
            // since of 900 would be stored and sent on the next download.
            int _since = (_jsonobject.get("since")!=null ? _jsonobject.get("since").getAsInt() : -1);
            if(_since > 0){
                PrivaniaPreferences.setInt(Application.getAppContext(), "uf_since", _since);
            }
        }
        
        return _jsonobject;
    }

	@Override
	protected void clearFilter() {
		// Sets back to false both flags that this task's uploads can set.
		PrivaniaPreferences.setBoolean(Application.getAppContext(), TaskUserEventsFilter.FILTER_USER_EVENTS_CLEANUP, false);
		PrivaniaPreferences.setBoolean(Application.getAppContext(), TaskUserEventsUpdate.FILTER_USER_EVENTS_UPDATE, false);
	}
}
