/*
 * Refreshes the current user's events for the current day through an ApiLoader kept in the
 * application's loader manager. start builds a loader id from the user id and the day. It reuses a
 * loader already registered under that id, or it creates, configures and registers a new one, and
 * then executes it. The listener callback turns the loader's READY or ERROR into task READY. The
 * task runs only while the update preference flag is true.
 */
package com.privania.android.updates.task;

import com.privania.android.Application;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.PrivaniaSession;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.ApiLoaderListener;
import com.privania.android.api.entities.UserEvents;
import com.privania.android.api.network.Request;
import com.privania.android.updates.IUpdateTaskStatus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TaskUserEventsUpdate extends Task implements ApiLoaderListener {
	/**
	 * Set to true by the follow sync tasks when a follow is uploaded, and set back to false by
	 * their clearFilter.
	 */
	public static final String FILTER_USER_EVENTS_UPDATE = "filter_ue_update";
	
	private final int mUserId = (PrivaniaSession.getInstance().getUserId());
	private ApiLoader mApiLoader;

	public TaskUserEventsUpdate(IUpdateTaskStatus listener) {
		super(listener);
	}

	@Override
	public void onApiLoaderStatusChange(ApiLoader apiLoader, ApiLoaderListener.Status status) {
        // ERROR also ends the task as READY, so a failed download still finishes it; any other
        // loader status is ignored.
        if(status == ApiLoaderListener.Status.READY || status == ApiLoaderListener.Status.ERROR){
            setStatus(IUpdateTaskStatus.Status.READY);
        }
	}

	@Override
	protected void clearFilter() {
	    // Nothing to do here
	}
	
	@Override
	protected boolean isRunnable() {
		return (PrivaniaPreferences.getBoolean(Application.getAppContext(), FILTER_USER_EVENTS_UPDATE, false));
	}
	
	@Override
	protected void start() {
        String _id;
        
        Calendar _calendar = Calendar.getInstance(); 
        // Resets the time fields before formatting; only the yyyy-MM-dd part of the result is
        // used.
        _calendar.set(Calendar.HOUR, 0);
        _calendar.set(Calendar.MINUTE, 0);
        _calendar.set(Calendar.SECOND, 0);
        _calendar.set(Calendar.MILLISECOND, 0);
        
        DateFormat _df = new SimpleDateFormat("yyyy-MM-dd");
        String _date = _df.format(_calendar.getTime());
        
        // For user 7 the id is user_events_bydate_7_ followed by the formatted day, so the loader
        // manager holds at most one such loader per user per day.
        _id = "user_events_bydate_"+mUserId+"_"+_date;
        mApiLoader = Application.getApiLoaderManager().getApiLoader(_id);

        // Only a newly created loader gets the request, the force-reload setting and this task as
        // listener.
        if (mApiLoader == null) {
            mApiLoader = new ApiLoader(Application.getPrivaniaContentResolver(), this);
            mApiLoader.setId(_id);
            UserEvents _il = new UserEvents();
            Request _request = new Request(_il.buildEventsUriByDate(String.valueOf(mUserId), true, _date), UserEvents.getInstance());
            mApiLoader.setRequest(_request);
            mApiLoader.setForceReload(true);
            Application.getApiLoaderManager().addApiLoader(mApiLoader);
            mApiLoader.addListener(this);
        } else {
            setStatus(IUpdateTaskStatus.Status.READY);
        }
        mApiLoader.execute();
	}
}
