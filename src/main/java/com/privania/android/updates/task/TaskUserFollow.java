/*
 * Gives the follow sync tasks one shared flow. start calls the subclass's loadSyncData, which
 * queries local rows flagged for sync with TOKEN_SYNCQUERY. onQueryComplete sends the rows to
 * upload, which runs an ApiRequestAsyncTask with TOKEN_UPLOAD_DATA. When there are no rows,
 * loadFromWeb runs a request of type 0 if hasOption(4) holds. The subclass's doBackgroundRequest
 * does the network work for both types. onRequestComplete then marks the task READY. mSyncCursor
 * carries the query result to the background upload.
 */
package com.privania.android.updates.task;

import android.database.Cursor;

import com.google.gson.JsonObject;
import com.privania.android.PrivaniaSession;
import com.privania.android.api.network.ApiRequestAsyncTask;
import com.privania.android.api.network.ApiRequestHelper;
import com.privania.android.db.NotifyingAsyncQueryHandler;
import com.privania.android.updates.IUpdateTaskStatus;

public abstract class TaskUserFollow extends Task implements NotifyingAsyncQueryHandler.AsyncQueryListener, ApiRequestHelper {
    protected NotifyingAsyncQueryHandler mQueryHandler;
    protected final int mUserId = (PrivaniaSession.getInstance().getUserId());
    /**
     * Holds the sync query result between onQueryComplete and the background upload that iterates
     * it.
     */
    protected Cursor mSyncCursor;
    protected ApiRequestAsyncTask mAsyncTask;
    
    protected static final int TOKEN_SYNCQUERY = 1;
    protected static final int TOKEN_UPLOAD_DATA = 2;
    
    public TaskUserFollow(IUpdateTaskStatus listener) {
        super(listener);
    }
    
    @Override
    protected void clearFilter() {} // Nothing to do here

    @Override
    protected final void start() {
        loadSyncData();
    }
    
    @Override
    public final void cancel() {
        if(mQueryHandler != null){
            mQueryHandler.cancelOperation(TOKEN_SYNCQUERY);
        }
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
        super.cancel();
    }
    
    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        switch (token) {
            case TOKEN_SYNCQUERY:
                // A null or empty result is closed and goes straight to loadFromWeb;
                // upload repeats this check itself and closes an empty cursor.
                if(cursor != null && cursor.getCount() > 0){
                    upload(cursor);
                } else {
                    if(cursor != null && !cursor.isClosed()){
                        cursor.close();
                    }
                    loadFromWeb();
                }
                break;                
        }

    }
    
    @Override
    public void onRequestComplete(JsonObject response, Exception e) {
        // Called after both uploads and downloads, with or without an exception, and the task ends
        // READY either way.
        setStatus(IUpdateTaskStatus.Status.READY);
    }

    @Override
    public JsonObject doBackgroundRequest(Integer... type) throws Exception {
        // Default returns null; each shown subclass overrides it.
        return null;
    }
    
    /**
     * Uploads the pending sync rows, or falls back to loading from the web when there are none.
     */
    protected final void upload(Cursor cursor) {
        // Only a cursor with rows is kept, because the background upload starts at its first row
        // and reads at least one.
        if(cursor != null && cursor.getCount() != 0){
            mSyncCursor = cursor;
            mAsyncTask = new ApiRequestAsyncTask(this);
            mAsyncTask.execute(TOKEN_UPLOAD_DATA);
        } else {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            loadFromWeb();
        }
    }
    
    /**
     * Starts the download request if the background-call option (4) is set, otherwise finishes.
     */
    protected final void loadFromWeb(){
        if(hasOption(4)){
            // UPDATE is reported only when a download actually starts. Type 0 differs from
            // TOKEN_UPLOAD_DATA, so subclasses take their download branch.
            setStatus(IUpdateTaskStatus.Status.UPDATE);
            mAsyncTask = new ApiRequestAsyncTask(this);
            mAsyncTask.execute(0);
        } else {
            setStatus(IUpdateTaskStatus.Status.READY);
        }
    }
    
    protected abstract void loadSyncData();
}
