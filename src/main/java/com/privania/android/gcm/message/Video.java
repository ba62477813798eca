/*
 * Records a pushed video in the local event videos table and decides whether to notify about it.
 * The lookup runs in two rounds. The first startOldDataQuery reads the event row with token 6, and
 * onEventDataPreloaded takes the event id and follow flags from it. onEventDataPreloaded then
 * calls startOldDataQuery again, which now reads the video row with token 1. onOldDataLoaded sets
 * mUpdate, checkUpdates builds either all fields or only the changed ones, and startDataUpdating
 * updates or inserts to match. Only videos not yet stored can notify, and only with the "video"
 * setting on.
 */
package com.privania.android.gcm.message;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.api.entities.EventVideos;
import com.privania.android.api.entities.Events;
import com.privania.android.db.NotifyingAsyncQueryHandler;
import com.privania.android.gcm.IMessageStatusListener;
import com.privania.android.gcm.Message;

public class Video extends Message {

    public static final String PARAM_VIDEO_ID = "video_id";
    private static final String TARGET_ACTIVITY_EVENTS = "event";
    private boolean mUpdate = false; //if update further processing is unnecessary
    /**
     * Any value of 0 or more makes startOldDataQuery query the video row, including 0 when no
     * event row was found.
     */
    private int mEventId = -1; // -1 - uninitialized, 0 - hasn't exist, x>0 - id


    public Video(Bundle data, IMessageStatusListener listener) {
        super(data, listener);
    }

    @Override
    protected String getObject() {
        return TARGET_ACTIVITY_EVENTS;
    }

    @Override
    protected String getObjectId() {
        // Both the object and its id refer to the event, not the video.
        return String.valueOf(mGcmData.getInt("event_id"));
    }

    @Override
    protected String getTargetActivity() {
        return TARGET_ACTIVITY_EVENTS;
    }

    @Override
    protected String getTitle() {
        return mGcmData.getString("video_title");
    }

    @Override
    protected String getText() {
        return Application.getAppContext().getResources().getString(R.string.alert_text_video);
    }


    @Override
    protected Bundle prepareGcmData(Bundle data) {
        Bundle result = new Bundle();
        result.putInt("event_id", Integer.valueOf(data.getString("event_id")));
        result.putInt(PARAM_VIDEO_ID, Integer.valueOf(data.getString(PARAM_VIDEO_ID)));
        result.putInt("incident_id", Integer.valueOf(data.getString("incident_id")));
        result.putString("video_title", data.getString("video_title"));
        result.putString("video_subtitle", data.getString("video_subtitle"));
        result.putString("video_source", data.getString("video_source"));
        result.putString("video_source_id", data.getString("video_source_id"));
        result.putString("video_source_img_big", data.getString("video_source_img_big"));
        result.putString("video_source_img_small", data.getString("video_source_img_small"));
        // The status text is mapped to an int by EventVideos.getStatusId. The other numeric fields
        // throw NumberFormatException when missing or not a number.
        result.putInt("status", EventVideos.getStatusId(data.getString("status")));
        result.putInt("ut", Integer.valueOf(data.getString("ut")));
        // sp_tid defaults to 0 and is replaced only when present and parsable; e.g. "abc" or a
        // null value keeps 0.
        result.putInt("sp_tid", 0);
        if (data.containsKey("sp_tid")) {
            try {
                result.putInt("sp_tid", Integer.valueOf(data.getString("sp_tid")));
            } catch (Exception e) {
                // keeps 0 if sp_tid is not a number
            }
        }

        return result;
    }

    @Override
    protected void checkNotification() {
        Context context = Application.getAppContext();
        boolean video = getNotifySetting(context, "video");

        // Can only turn notification off. A message already marked not to notify stays so, and a
        // new video (notify true) follows the "video" setting.
        if (isNotify()) {
            setNotify(video);
        }
    }

    @Override
    protected void startOldDataQuery() {
        // The first round runs while mEventId is still -1. It reads the event row with token 6,
        // which keeps it apart from the token-1 video query.
        if (mEventId < 0) {
            // Check if event exist
            if (mQueryHandler == null) {
                mQueryHandler =
                        new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), this);
            }
            int event_id = mGcmData.getInt("event_id");
            Events events = new Events();
            mQueryHandler.startQuery(6, events.buildEventsUri(String.valueOf(event_id), false),
                            Events.EventsQuery.PROJECTION,  null, null,
                            "start_ts ASC");
        } else {
            if (mQueryHandler == null) {
                mQueryHandler =
                        new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), this);
            }
            int event_id = mGcmData.getInt("event_id");
            int video_id = mGcmData.getInt(Video.PARAM_VIDEO_ID);
            // In the second round, token 1 reads the single video row addressed by event id and
            // video id.
            mQueryHandler.startQuery(1, EventVideos.buildVideoUri(event_id, video_id),
                            EventVideos.EventVideosQuery.PROJECTION, null, null,
                            "video_id DESC");
        }
    }

    @Override
    protected void onOldDataLoaded(Cursor cursor) {
        // Exactly one row means the video is stored and only its status and ut may change. Columns
        // 10 and 11 follow the order of EventVideos.EventVideosQuery.PROJECTION.
        if (cursor != null && cursor.getCount() == 1) {
            // !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
            // update only if older update message exist
            // !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
            mUpdate = true;
            setNotify(false); // never notify for updates
            cursor.moveToFirst();
            mOldData.putInt("status", cursor.getInt(10));
            mOldData.putInt("ut", cursor.getInt(11));
        } else {
            mUpdate = false;
            setNotify(true);
        }
    }

    @Override
    protected void onEventDataPreloaded(Cursor cursor) {
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            // Column 1 gives the event id and columns 33 to 36 the follow flags, in the order of
            // Events.EventsQuery.PROJECTION; only 1 counts as true.
            mEventId = cursor.getInt(1);
            mFollowEvent = cursor.getInt(35) == 1 ? true : false;
            mFollowPid1 = cursor.getInt(33) == 1 ? true : false;
            mFollowPid2 = cursor.getInt(34) == 1 ? true : false;
            mFollowTournament = cursor.getInt(36) == 1 ? true : false;
        } else {
            mEventId = 0;
        }
        // Calling startOldDataQuery again with mEventId now 0 or more starts the second round.
        startOldDataQuery();
    }

    @Override
    protected void checkUpdates() {
        // Example: a stored status 1, ut 100 and an incoming status 2, ut 100 put only status into
        // mUpdatedFields. A new video gets every field instead.
        if (mUpdate) {
            if (mOldData.getInt("status") != mGcmData.getInt("status")) {
                mUpdatedFields.put("status", mGcmData.getInt("status"));
            }
            if (mOldData.getInt("ut") != mGcmData.getInt("ut")) {
                mUpdatedFields.put("ut", mGcmData.getInt("ut"));
            }
        } else {
            mUpdatedFields.put(PARAM_VIDEO_ID, mGcmData.getInt(PARAM_VIDEO_ID));
            mUpdatedFields.put("event_id", mGcmData.getInt("event_id"));
            mUpdatedFields.put("incident_id", mGcmData.getInt("incident_id"));
            mUpdatedFields.put("video_title", mGcmData.getString("video_title"));
            mUpdatedFields.put("video_subtitle", mGcmData.getString("video_subtitle"));
            mUpdatedFields.put("video_source", mGcmData.getString("video_source"));
            mUpdatedFields.put("video_source_id", mGcmData.getString("video_source_id"));
            mUpdatedFields.put("video_source_img_big", mGcmData.getString("video_source_img_big"));
            mUpdatedFields.put("video_source_img_small", mGcmData.getString("video_source_img_small"));
            mUpdatedFields.put("status", mGcmData.getInt("status"));
            mUpdatedFields.put("ut", mGcmData.getInt("ut"));
        }
    }

    @Override
    protected int getExtraInt() {
        // Unlike Event, sp_tid here comes from the push data; it is 0 when absent or unparsable.
        return mGcmData.getInt("sp_tid");
    }

    @Override
    protected void startDataUpdating() {
        if (mQueryHandler == null) {
            mQueryHandler =
                    new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), this);
        }
        int event_id = mGcmData.getInt("event_id");
        int video_id = mGcmData.getInt(PARAM_VIDEO_ID);
        // Update and insert use the same URI built from event id and video id. mUpdate, set in
        // onOldDataLoaded, picks between them.
        if (mUpdate) {
            mQueryHandler.startUpdate(2, null,
                    EventVideos.buildVideoUri(event_id, video_id), mUpdatedFields,
                    null, null);
        } else {
            mQueryHandler.startInsert(2, null,
                    EventVideos.buildVideoUri(event_id, video_id), mUpdatedFields);
        }
    }

    @Override
    protected void onNewDataUpdated(int rows) {

    }

    @Override
    protected void onNewDataInserted(Uri uri) {

    }

    @Override
    protected String getExtraIntName() {
        return "sp_tid";
    }

}
