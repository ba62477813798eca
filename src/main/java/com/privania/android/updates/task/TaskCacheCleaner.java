/*
 * Removes cached data for events that started more than 21 days ago, one table at a time through
 * chained asynchronous calls. start queries Events for rows with start_ts older than now minus
 * 1814400 seconds; onQueryComplete stores up to 50 of their eids in mEventIds, with a matching
 * placeholder list. The first delete is then issued, and each later delete starts from
 * onDeleteComplete of the one before. The shared ids and placeholder must be filled before any
 * delete runs. Because isRunnable returns true, execute starts the task whether or not
 * FLAG_RUN_FILTERED is set.
 */
package com.privania.android.updates.task;

import android.database.Cursor;

import com.privania.android.Application;
import com.privania.android.PrivaniaSession;
import com.privania.android.api.entities.EventIncidents;
import com.privania.android.api.entities.EventLineup;
import com.privania.android.api.entities.EventStats;
import com.privania.android.api.entities.Events;
import com.privania.android.api.entities.TournamentEvents;
import com.privania.android.api.entities.UserEvents;
import com.privania.android.db.NotifyingAsyncQueryHandler;
import com.privania.android.updates.IUpdateTaskStatus;
import com.privania.android.util.Helpers;

/**
 * Task cleaning cache. Cleans entries in database.
 * 
 * 
 */
public class TaskCacheCleaner extends Task implements NotifyingAsyncQueryHandler.AsyncQueryListener,
        NotifyingAsyncQueryHandler.AsyncDeleteListener {

    /** Old events time difference: 21 days. */
    private static final int OLD_EVENT_TS_DIFF = 1814400;
    
    /** Limit of events at one time for deletion matter. */
    private static final int EVENT_LIMIT = 50;
    
    /** Old events query. */
    private static final int TOKEN_OLD_EVENTS_QUERY = 1;
    
    /** Delete: incidents. */
    private static final int TOKEN_DELETE_INCIDENTS = 2;
    
    /** Delete: lineup. */
    private static final int TOKEN_DELETE_LINEUP = 3;
    
    /** Delete: stats. */
    private static final int TOKEN_DELETE_STATS = 4;
    
    /** Delete: tournament events. */
    private static final int TOKEN_DELETE_TOURNAMENT_EVENTS = 5;

    /** Delete: user events. */
    private static final int TOKEN_DELETE_USER_EVENTS = 6;

    /** Delete: events. */
    private static final int TOKEN_DELETE_EVENTS = 7;
    
    /** The query handler to run our rules persistence. */
    protected NotifyingAsyncQueryHandler mQueryHandler;

    /** The current user id. */
    protected final int mUserId;
    
    /**
     * Comma-separated question marks built by generateEventIdsString; it holds one "?" per entry
     * of mEventIds, so the selection and its arguments stay the same length.
     */
    private String mPlaceholder;
    
    /**
     * Event ids as strings, at most EVENT_LIMIT of them, bound as the selection arguments of every
     * delete in the chain.
     */
    private String[] mEventIds;

    /**
     * Task: delete cached data of old events.
     * 
     * @param callback
     *            the callback
     */
    public TaskCacheCleaner(IUpdateTaskStatus callback) {
        super(callback);
        mUserId = PrivaniaSession.getInstance().getUserId();
    }
    
    /**
     * {@inheritDoc}
     * @see com.privania.android.db.NotifyingAsyncQueryHandler.AsyncDeleteListener#onDeleteComplete(int, java.lang.Object, int)
     */
    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {
        // The token names the step that just finished and picks the next one: incidents, lineup,
        // stats, tournament events, user events, then events. The events table is cleared last. An
        // unknown token ends the task as READY.
        if(token == TOKEN_DELETE_INCIDENTS)
            deleteLineup();
        else if(token == TOKEN_DELETE_LINEUP)
            deleteStats();
        else if(token == TOKEN_DELETE_STATS)
            deleteTournamentEvents();
        else if(token == TOKEN_DELETE_TOURNAMENT_EVENTS)
            deleteUserEvents();
        else if(token == TOKEN_DELETE_USER_EVENTS)
            deleteEvents();
        else if(token == TOKEN_DELETE_EVENTS) {
            // The chain ends here. Events beyond the first 50 remain until the task runs again.
            setStatus(IUpdateTaskStatus.Status.READY);
        }
        else {
            setStatus(IUpdateTaskStatus.Status.READY);
        }
    }

    /**
     * {@inheritDoc}
     * @see com.privania.android.db.NotifyingAsyncQueryHandler.AsyncQueryListener#onQueryComplete(int, java.lang.Object, android.database.Cursor)
     */
    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (token == TOKEN_OLD_EVENTS_QUERY) {
            // A null or empty cursor means there is nothing to clean, so the task is READY without
            // issuing any delete.
            if(cursor != null && cursor.getCount() > 0) {
                generateEventIdsString(cursor);
                deleteIncidents();
            }
            else {
                setStatus(IUpdateTaskStatus.Status.READY);
            }
        } else {
            setStatus(IUpdateTaskStatus.Status.READY);
        }
        // The ids have already been copied into strings, so the cursor can be closed on every
        // path.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * {@inheritDoc}
     * @see com.privania.android.updates.task.Task#start()
     */
    @Override
    protected void start() {
        // The handler is created lazily with this task as its listener for both query and delete
        // callbacks.
        if (mQueryHandler == null) {
            mQueryHandler = new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), this);
        }
        
        // define old events
        String[] PROJECTION = { "events._id AS _id", "events.eid" };
        // For example, with a current Unix time of 1700000000, the threshold is 1698185600.
        // Sorting ascending puts the oldest events first, so they are the ones kept by the 50-row
        // cap.
        final String[] _args = { String.valueOf(Helpers.getUnixTime() - OLD_EVENT_TS_DIFF) };
        mQueryHandler.startQuery(TOKEN_OLD_EVENTS_QUERY, Events.CONTENT_URI, PROJECTION,
                "start_ts < ?", _args, "start_ts ASC");
    }

    /**
     * {@inheritDoc}
     * @see com.privania.android.updates.task.Task#clearFilter()
     */
    @Override
    protected void clearFilter() {
        // nothing
    }
    
    /**
     * {@inheritDoc}
     * @see com.privania.android.updates.task.Task#isRunnable()
     */
    @Override
    protected boolean isRunnable() {
        return true;
    }
    
    private final void generateEventIdsString(Cursor events) {
        // The array length is min(count, 50). For example, 120 rows give 50 slots, and the loop
        // stops at i = 50, so the remaining rows are ignored. Column 1 is events.eid from the
        // projection.
        mEventIds = new String[Math.min(events.getCount(), EVENT_LIMIT)];
        events.moveToPosition(-1);
        for(int i=0;events.moveToNext() && i < EVENT_LIMIT;i++) {
            mEventIds[i] = String.valueOf(events.getInt(1));
        }
        
        // The length is at least 1 here, because onQueryComplete calls this method only when the
        // count is above zero, so makePlaceholders does not throw.
        mPlaceholder = makePlaceholders(mEventIds.length);
    }
    
    private final void deleteIncidents() {
        if (mQueryHandler == null) {
            mQueryHandler = new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), this);
        }
        // The selection becomes, for example, "eid IN (?,?,?)" with three ids as arguments. The
        // token tells onDeleteComplete which step this was.
        mQueryHandler.startDelete(TOKEN_DELETE_INCIDENTS, null, EventIncidents.BULK_DELETE_URI, 
                "eid IN (" + mPlaceholder + ")", mEventIds);
    }
    
    private final void deleteLineup() {
        if (mQueryHandler == null) {
            mQueryHandler = new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), this);
        }
        mQueryHandler.startDelete(TOKEN_DELETE_LINEUP, null, EventLineup.BULK_DELETE_URI, 
                "eid IN (" + mPlaceholder + ")", mEventIds);
    }
    
    private final void deleteStats() {
        if (mQueryHandler == null) {
            mQueryHandler = new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), this);
        }
        // This table is matched on its event_id column rather than eid, using the same id list.
        mQueryHandler.startDelete(TOKEN_DELETE_STATS, null, EventStats.BULK_DELETE_URI, 
                "event_id IN (" + mPlaceholder + ")", mEventIds);
    }
    
    private final void deleteTournamentEvents() {
        if (mQueryHandler == null) {
            mQueryHandler = new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), this);
        }
        mQueryHandler.startDelete(TOKEN_DELETE_TOURNAMENT_EVENTS, null, TournamentEvents.BULK_DELETE_URI, 
                "eid IN (" + mPlaceholder + ")", mEventIds);
    }
    
    private final void deleteUserEvents() {
        if (mQueryHandler == null) {
            mQueryHandler = new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), this);
        }
        mQueryHandler.startDelete(TOKEN_DELETE_USER_EVENTS, null, UserEvents.BULK_DELETE_URI, 
                "eid IN (" + mPlaceholder + ")", mEventIds);
    }
    
    private final void deleteEvents() {
        if (mQueryHandler == null) {
            mQueryHandler = new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), this);
        }
        mQueryHandler.startDelete(TOKEN_DELETE_EVENTS, null, Events.BULK_DELETE_URI, 
                "eid IN (" + mPlaceholder + ")", mEventIds);
    }

    /**
     * Make a comma-separated list of question marks based on the number
     * passed into a String.
     * @param len the number of question marks you want in your String.
     */
    private final String makePlaceholders(int len) {
        // A length below 1 raises a RuntimeException instead of producing "IN ()".
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            // The capacity is len question marks plus len-1 commas. For example, 3 gives "?,?,?",
            // which is 5 characters.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }
}
