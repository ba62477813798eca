/*
 * Syncs the tournaments the user follows with the server. loadSyncData reports SYNC and queries
 * local tournament-follow rows whose sync column is 1. doBackgroundRequest either posts those rows
 * as a JSON array keyed by sp_tid, or fetches changes since the stored ut_since value. A response
 * with status 1 is passed to UserFollowTournaments.handleResponse and advances ut_since. Uploads
 * set the events update flag for follows and the cleanup flag for unfollows. A batch with any
 * follow clears the cached by-date events entry, and clearFilter sets both flags back to false.
 */
package com.privania.android.updates.task;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.PrivaniaSession;
import com.privania.android.api.entities.UserFollowTournaments;
import com.privania.android.api.network.PrivaniaApiService;
import com.privania.android.db.NotifyingAsyncQueryHandler;
import com.privania.android.updates.IUpdateTaskStatus;

import java.util.HashMap;
import java.util.Map;

public class TaskUserFollowTournamentSync extends TaskUserFollow {
    
    public TaskUserFollowTournamentSync(IUpdateTaskStatus listener) {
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
        
        mQueryHandler.startQuery(TOKEN_SYNCQUERY, UserFollowTournaments.buildUri(String.valueOf(mUserId), false), 
                                            UserFollowTournaments.UserFollowTournamentsQuery.PROJECTION, _selection, _selectionargs, "user_id");
    }

    @Override
    public JsonObject doBackgroundRequest(Integer... type) throws Exception {
        PrivaniaApiService _service = new PrivaniaApiService();
        JsonObject _jsonobject = null;
        // type[0] equals TOKEN_UPLOAD_DATA when uploading, and is 0 when loadFromWeb starts a
        // download.
        if(type[0] == TOKEN_UPLOAD_DATA){
            Map<String, String> _params = new HashMap<String, String>();
            JsonArray _uts = new JsonArray();
            int _status;
            boolean _yfollow = false;
                
            // The first row is read without a check, which holds because upload passes only
            // cursors with rows.
            mSyncCursor.moveToFirst();
            do {
                // Column 3 gives the follow state, 1 for follow and any other value for unfollow.
                // Column 2 is sent as sp_tid, so a row with 33 and 1 becomes
                // {"status":"follow","sp_tid":33}.
                _status = mSyncCursor.getInt(3);
                JsonObject _jo = new JsonObject();
                _jo.addProperty("status", (_status == 1 ? "follow" : "unfollow"));
                _jo.addProperty("sp_tid", mSyncCursor.getInt(2));
                _uts.add(_jo);
                
                // Flags are only ever set to true here, so one batch holding both kinds enables
                // both the update and the cleanup task.
                if(_status == 1){
                    PrivaniaPreferences.setBoolean(Application.getAppContext(), TaskUserEventsUpdate.FILTER_USER_EVENTS_UPDATE, true);
                    _yfollow = true;
                } else {
                    PrivaniaPreferences.setBoolean(Application.getAppContext(), TaskUserEventsFilter.FILTER_USER_EVENTS_CLEANUP, true);
                }
            } while(mSyncCursor.moveToNext());
            mSyncCursor.close();
                
            // Done once after the loop, only when at least one follow was uploaded.
            if(_yfollow){
                // Lacks the date suffix, so it matches only the start of the per-day loader ids
                // that TaskUserEventsUpdate builds.
                String _id = "user_events_bydate_"+PrivaniaSession.getInstance().getUserId();
                PrivaniaPreferences.clearCache(Application.getAppContext(), _id);
            }
            // The full batch is sent in one POST under user_follow_tournaments, with the user id
            // and access token.
            _params.put("user_follow_tournaments", _uts.toString());
            _params.put("uid", String.valueOf(mUserId));
            _params.put("access_token", PrivaniaSession.getInstance().getAccessToken());
            
            _jsonobject = _service.post(UserFollowTournaments.buildUri(String.valueOf(mUserId), true), _params);

        } else {
            // Defaults to 0 when nothing has been stored under ut_since.
            int _since = PrivaniaPreferences.getInt(Application.getAppContext(), "ut_since", 0);
            _service.addParam("since", String.valueOf(_since));
            _jsonobject = _service.get(UserFollowTournaments.buildUri(String.valueOf(mUserId), true));
        }
        
        // Any status other than 1 skips handleResponse and leaves ut_since unchanged.
        int _status = _jsonobject.get("status").getAsInt();
        if(_status == 1){
            UserFollowTournaments.getInstance().handleResponse(_jsonobject, UserFollowTournaments.buildUri(String.valueOf(mUserId), true));
            
            // A missing since becomes -1, and only a positive value replaces ut_since. For
            // example, 2100 is stored and sent as since on the next download.
            int _since = (_jsonobject.get("since")!=null ? _jsonobject.get("since").getAsInt() : -1);
            if(_since > 0){
                PrivaniaPreferences.setInt(Application.getAppContext(), "ut_since", _since);
            }
        }
        
        return _jsonobject;
    }

	@Override
	protected void clearFilter() {
		// Sets both flags that this task's uploads can set back to false.
		PrivaniaPreferences.setBoolean(Application.getAppContext(), TaskUserEventsFilter.FILTER_USER_EVENTS_CLEANUP, false);
		PrivaniaPreferences.setBoolean(Application.getAppContext(), TaskUserEventsUpdate.FILTER_USER_EVENTS_UPDATE, false);
	}
}
