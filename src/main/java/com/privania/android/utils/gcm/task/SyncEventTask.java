/*
 * Brings the current user's followed events up to date with the server after a push. execute
 * starts a local query sorted newest first by ufe_ut. onQueryComplete copies one value from the
 * first row into remoteCount and sends a signed GET request for events since that value.
 * handleResponse turns the returned array into a content provider batch, and onBatchComplete ends
 * the task. Every finish, success or error, also sends an analytics event in the "Synchronization"
 * category with action "Event" before the base class is told.
 */
package com.privania.android.utils.gcm.task;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.privania.android.Privania;
import com.privania.android.SessionManager;
import com.privania.android.signing.SignatureType;
import com.privania.android.database.tables.user.UserFollowEventsColumns;
import com.privania.android.database.tables.user.UserFollowEventsTable;
import com.privania.android.db.ContentCallback;
import com.privania.android.db.DataCallback;
import com.privania.android.db.DbQuery;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.utils.task.TaskException;
import com.privania.android.utils.task.TaskListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * TaskGcmSyncEvent
 *
 * Szinronizálja a táblát a távoli adatbázissal.
 */
public class SyncEventTask extends GcmTask implements Response.Listener, Response.ErrorListener, DataCallback, ContentCallback {

    /**
     * Tokens that tell the local query result from the batch result in the DbQuery callbacks.
     */
    private static final int TASK_USER_FOLLOW_EVENTS_SYNC_QUERY = 20;
    private static final int TASK_USER_FOLLOW_EVENTS_SYNC_SAVE = 25;

    public SyncEventTask(Context context, TaskListener listener) {
        super(context, listener);
    }

    @Override
    protected void execute() {
        queryFollowEvents();
    }

    @Override
    protected void notifySuccess() {
        final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder("Synchronization", "Event");
        builder.setLabel("Success");
        Privania.getTracker().sendEvent(getContext(), builder, null, null);

        super.notifySuccess();
    }

    @Override
    protected void handleError(Exception e) {
        final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder("Synchronization", "Event");
        builder.setLabel("Failure");
        Privania.getTracker().sendEvent(getContext(), builder, null, null);

        super.handleError(e);
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        switch (token) {
            case TASK_USER_FOLLOW_EVENTS_SYNC_QUERY:
                // Only the first row is read: with the descending sort it is the entry with the
                // latest ufe_ut, and its value at column index 6 becomes the starting point for
                // the request.
                if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    try {
                        remoteCount = cursor.getInt(6);
                    } catch (Exception e) {
                        // A failed read falls back to 0, as do an empty, null or closed cursor, so
                        // the request then starts from 0.
                        remoteCount = 0;
                    }
                } else {
                    remoteCount = 0;
                }
                break;
            default:
                remoteCount = 0;
        }
        // The cursor is closed on every path, including unknown tokens, before the network request
        // is made.
        if (cursor != null) {
            cursor.close();
        }
        requestSyncEvents();
    }

    /**
     * Written only in onQueryComplete and read in requestSyncEvents, which onQueryComplete calls
     * next; it is 0 until the query completes.
     */
    private int remoteCount = 0;

    @Override
    public void onResponse(Object o) {
        // Assumes the request delivers a JSONObject; any other type fails the cast.
        handleResponse((JSONObject) o);
    }

    public void handleResponse(JSONObject jObj) {
        // A response without the key, or an array that cannot be read or converted, ends the task
        // through handleError. Otherwise the task ends only when the batch reports back.
        if (jObj.has("user_follow_events")) {
            try {
                final DbQuery query = new DbQuery(Privania.getResolver(), this);

                final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                UserFollowEventsTable.addEvents(jObj.getJSONArray("user_follow_events"), ops);
                query.startBatch(TASK_USER_FOLLOW_EVENTS_SYNC_SAVE, "com.privania.android", ops);
            } catch (Exception e) {
                handleError(e);
            }

        } else {
            handleError(new TaskException(this, "Ervenytelen TaskGcmSyncEvent API választ", null));
        }
    }

    @Override
    public void onBatchComplete(int token, ContentProviderResult[] result) {
        switch (token) {
            case TASK_USER_FOLLOW_EVENTS_SYNC_SAVE:
                notifySuccess();
                break;
            default:
                // Any batch token ends the task successfully; the result array is not inspected.
                notifySuccess();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The Volley error becomes the cause of the wrapped exception, and handleError records the
        // failure event.
        handleError(new TaskException(this, "TaskGcmSyncEvent hiba az API válaszban", error));
    }

    private void queryFollowEvents() {
        final String userId = String.valueOf(SessionManager.getInstance().getUserId());
        final DbQuery query = new DbQuery(Privania.getResolver(), this);
        final Uri uri = UserFollowEventsTable.userUfeUri(userId);
        final String[] projection = UserFollowEventsColumns.userFollowEventsProjection;
        final String selection = null;
        final String[] selectionArgs = null;
        // Descending update time puts the newest local entry first, which onQueryComplete relies
        // on.
        final String sortOrder = "ufe.ufe_ut DESC";
        query.startQuery(TASK_USER_FOLLOW_EVENTS_SYNC_QUERY, uri, projection, selection, selectionArgs, sortOrder);
    }

    private void requestSyncEvents() {
        final String userId = String.valueOf(SessionManager.getInstance().getUserId());
        final int operation = Request.Method.GET;
        final Uri url = UserFollowEventsTable.followEventsSince(userId, remoteCount);
        final Response.Listener listener = this;
        final Response.ErrorListener errorListener = this;
        final PrivaniaApiRequest request = new PrivaniaApiRequest(SignatureType.BASIC, operation, url, listener, errorListener);

        // The reply arrives at onResponse or onErrorResponse, both implemented by this instance.
        Privania.getRequestQueue().add(request);
    }
}
