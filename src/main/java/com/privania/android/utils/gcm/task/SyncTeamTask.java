/*
 * Brings the current user's followed teams up to date with the server. execute queries the local
 * follow list newest first by ufte_ut. onQueryComplete copies a value from the first row into
 * remoteCount and requests teams since that value. handleResponse queues the returned rows as a
 * content provider batch and stores the response's ufte_max, and onBatchComplete finishes the
 * task. Success and failure each send an analytics event (category "Synchronization", action
 * "Team") before the base class is told.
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
import com.privania.android.database.tables.TeamProjection;
import com.privania.android.database.tables.user.UserFollowTeamsTable;
import com.privania.android.db.ContentCallback;
import com.privania.android.db.DataCallback;
import com.privania.android.db.DbQuery;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.utils.task.TaskException;
import com.privania.android.utils.task.TaskListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * TaskGcmSyncTeam
 *
 * Szinronizálja a táblát a távoli adatbázissal.
 */
public class SyncTeamTask extends GcmTask implements Response.Listener, Response.ErrorListener, DataCallback, ContentCallback {

    /**
     * The same token values as in the event sync; they only need to differ from each other within
     * this class.
     */
    private static final int TASK_USER_FOLLOW_TEAMS_SYNC_QUERY = 20;
    private static final int TASK_USER_FOLLOW_TEAMS_SYNC_SAVE = 25;

    public SyncTeamTask(Context context, TaskListener listener) {
        super(context, listener);
    }

    @Override
    protected void execute() {
        queryFollowTeams();
    }

    @Override
    protected void notifySuccess() {
        final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder("Synchronization", "Team");
        builder.setLabel("Success");
        Privania.getTracker().sendEvent(getContext(), builder, null, null);

        super.notifySuccess();
    }

    @Override
    protected void handleError(Exception e) {
        final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder("Synchronization", "Team");
        builder.setLabel("Failure");
        Privania.getTracker().sendEvent(getContext(), builder, null, null);

        super.handleError(e);
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        switch (token) {
            case TASK_USER_FOLLOW_TEAMS_SYNC_QUERY:
                if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    try {
                        // Column index 20 of the team projection, read from the newest row, sets
                        // where the server request starts; any failure reading it gives 0.
                        remoteCount = cursor.getInt(20);
                    } catch (Exception e) {
                        remoteCount = 0;
                    }
                } else {
                    // A null, closed or empty cursor also starts the request from 0.
                    remoteCount = 0;
                }
                break;
            default:
                remoteCount = 0;
        }
        // Closed on every path, including unknown tokens, before the request goes out.
        if (cursor != null) {
            cursor.close();
        }
        requestSyncTeams();
    }

    /**
     * Carries the value from onQueryComplete to requestSyncTeams; it is 0 until a query has
     * completed.
     */
    private int remoteCount = 0;

    @Override
    public void onResponse(Object o) {
        // The cast assumes the request delivers a JSONObject.
        handleResponse((JSONObject) o);
    }

    public void handleResponse(JSONObject jObj) {
        // Without the key the task fails at once, and nothing is written or saved.
        if (jObj.has("user_follow_teams")) {
            try {
                final DbQuery query = new DbQuery(Privania.getResolver(), this);

                final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                UserFollowTeamsTable.addTeams(jObj.getJSONArray("user_follow_teams"), ops);
                query.startBatch(TASK_USER_FOLLOW_TEAMS_SYNC_SAVE, "com.privania.android", ops);

                // Saved right after the batch starts, without waiting for it to finish. "0" is
                // stored when ufte_max is absent, and nothing is saved if reading the array throws
                // first.
                UserFollowTeamsTable.saveMaxTeamUpdate(getContext(), jObj.optString("ufte_max", "0"));
            } catch (Exception e) {
                handleError(e);
            }

        } else {
            handleError(new TaskException(this, "Ervenytelen TaskGcmSyncTeam API választ", null));
        }
    }

    @Override
    public void onBatchComplete(int token, ContentProviderResult[] result) {
        switch (token) {
            case TASK_USER_FOLLOW_TEAMS_SYNC_SAVE:
                notifySuccess();
                break;
            default:
                // Any token finishes the task successfully; the result is not checked.
                notifySuccess();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The Volley error is kept as the cause of the wrapped exception.
        handleError(new TaskException(this, "TaskGcmSyncTeam hiba az API válaszban", error));
    }

    private void queryFollowTeams() {
        final String userId = String.valueOf(SessionManager.getInstance().getUserId());
        final DbQuery query = new DbQuery(Privania.getResolver(), this);
        final Uri uri = UserFollowTeamsTable.userTeamsUri(userId);
        final String[] projection = TeamProjection.teamFollowColumns;
        final String selection = null;
        final String[] selectionArgs = null;
        // Newest first, so the first row is the most recently updated follow.
        final String sortOrder = "ufte.ufte_ut DESC";
        query.startQuery(TASK_USER_FOLLOW_TEAMS_SYNC_QUERY, uri, projection, selection, selectionArgs, sortOrder);
    }

    private void requestSyncTeams() {
        final String userId = String.valueOf(SessionManager.getInstance().getUserId());
        final int operation = Request.Method.GET;
        final Uri url = UserFollowTeamsTable.teamsSince(userId, remoteCount);
        final Response.Listener listener = this;
        final Response.ErrorListener errorListener = this;
        final PrivaniaApiRequest request = new PrivaniaApiRequest(SignatureType.BASIC, operation, url, listener, errorListener);

        // The reply arrives at onResponse or onErrorResponse on this instance.
        Privania.getRequestQueue().add(request);
    }

}
