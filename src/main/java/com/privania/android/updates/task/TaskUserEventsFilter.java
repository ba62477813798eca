/*
 * Deletes rows from the current user's events list whose columns 3, 4 and 5 of
 * FOLLOWING_PROJECTION are all zero. start queries the list ordered by start_ts, and
 * onQueryComplete gathers the matching rows into one OR selection and starts a single delete. It
 * then reports READY. The task runs only while the cleanup preference flag is true.
 */
package com.privania.android.updates.task;

import android.database.Cursor;

import com.privania.android.Application;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.PrivaniaSession;
import com.privania.android.api.entities.Events;
import com.privania.android.api.entities.UserEvents;
import com.privania.android.db.NotifyingAsyncQueryHandler;
import com.privania.android.updates.IUpdateTaskStatus;

public class TaskUserEventsFilter extends Task implements NotifyingAsyncQueryHandler.AsyncQueryListener {
	/**
	 * Preference key read by isRunnable; the follow sync tasks set it to true after uploading an
	 * unfollow, and their clearFilter sets it back to false.
	 */
	public static final String FILTER_USER_EVENTS_CLEANUP = "filter_ue_cleanup";
	
	protected NotifyingAsyncQueryHandler mQueryHandler;
	/**
	 * Read once when the task object is built, so the query and the delete both target the user
	 * who was in session at that moment.
	 */
	protected final int mUserId = (PrivaniaSession.getInstance().getUserId());
	
	private static final int TOKEN_FOLLOW_QUERY = 1;
	private static final int TOKEN_DELETE = 2;
	
	public TaskUserEventsFilter(IUpdateTaskStatus listener) {
		super(listener);
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		switch(token){
		case TOKEN_FOLLOW_QUERY:
			if(cursor != null){
				
			    StringBuilder _selection = new StringBuilder();
	            int _num = 0;
				_selection.setLength(0);
				_selection.append("(");
				
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    // Only rows with zero in all three columns are deleted, and column 1 supplies
                    // the eid. Two matching rows with eids 10 and 12 give the selection (eid=10
                    // OR eid=12 ).
                    if(cursor.getInt(5)==0 && cursor.getInt(3)==0 && cursor.getInt(4)==0){
                        if(_num>0){ _selection.append(" OR "); }
                        _selection.append("eid").append("=").append(cursor.getInt(1)).append(" ");
                        _num++;
                    }
                    cursor.moveToNext();
                }
                cursor.close();
        
                // With no matching row no delete is started, so a selection holding only the
                // opening parenthesis is never sent.
                if(_num>0){
                    _selection.append(")");
                    UserEvents _events = new UserEvents();
                    mQueryHandler.startDelete(TOKEN_DELETE, null, _events.buildEventsUri(String.valueOf(mUserId), false), 
                            _selection.toString(), null);
                }
			}
			break;
		}
		// Reached whether the cursor was null or not and whether anything was deleted, so READY is
		// reported right after the query without waiting for the delete.
		setStatus(IUpdateTaskStatus.Status.READY);
	}

	@Override
	protected void clearFilter() {
	    // Nothing to do here
	}
	
	@Override
	protected boolean isRunnable() {
		return (PrivaniaPreferences.getBoolean(Application.getAppContext(), FILTER_USER_EVENTS_CLEANUP, false));
	}
	
	@Override
	protected void start() {
		if(mQueryHandler == null){
			// Created on first start and reused afterwards, always bound to this task as listener.
			mQueryHandler = new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), this);
		}
		
		UserEvents _ue = new UserEvents();
        mQueryHandler.startQuery(TOKEN_FOLLOW_QUERY, _ue.buildEventsUri(String.valueOf(mUserId), false), 
                                            Events.EventsQuery.FOLLOWING_PROJECTION, null, null, "start_ts ASC");
	}

}
