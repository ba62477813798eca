/*
 * Stores a pushed news item in the local News table when it is not already there. Instead of
 * posting a notification itself, it starts the news notification alarm. startOldDataQuery looks
 * the item up by news_id and onOldDataLoaded records whether it exists. checkUpdates then fills
 * mUpdatedFields only for a new item, and startDataUpdating inserts those values. An item already
 * stored is never announced.
 */
package com.privania.android.gcm.message;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.api.entities.News;
import com.privania.android.db.NotifyingAsyncQueryHandler;
import com.privania.android.gcm.IMessageStatusListener;
import com.privania.android.gcm.Message;
import com.privania.android.gcm.NotificationScheduleHelper;

public class NewsMsg extends Message {

    /**
     * Key of the item id in the push data; prepareGcmData stores it as an int.
     */
    public static final String PARAM_NEWS_ID = "news_id";
    /**
     * True when exactly one stored row with this news_id was found.
     */
    private boolean mUpdate = false; //if update further processing is unnecessary

    public NewsMsg (Bundle data, IMessageStatusListener listener) {
        super(data, listener);
    }

    @Override
    protected String getObject() {
        return "news";
    }

    @Override
    protected String getObjectId() {
        return String.valueOf(mGcmData.getInt(PARAM_NEWS_ID));
    }

    @Override
    protected String getTargetActivity() {
        return "newsItem";
    }

    @Override
    protected String getTitle() {
        return Application.getAppContext().getResources().getString(R.string.alert_text_video);
    }

    @Override
    protected String getText() {
        return mGcmData.getString("headline1");
    }

    @Override
    protected Bundle prepareGcmData(Bundle data) {
        // A fresh Bundle keeps only the listed keys and converts the numeric ones with
        // Integer.valueOf, which throws NumberFormatException when any of them is missing or not a
        // number. status is set to 1 whatever the incoming data holds.
        Bundle result = new Bundle();

        result.putInt("news_id", Integer.valueOf(data.getString("news_id")));
        result.putString("domain", data.getString("domain"));
        result.putString("url", data.getString("url"));
        result.putString("language", data.getString("language"));
        result.putInt("sp_tid", Integer.valueOf(data.getString("sp_tid")));
        result.putInt("eid", Integer.valueOf(data.getString("eid")));
        result.putInt("pid1", Integer.valueOf(data.getString("pid1")));
        result.putInt("pid2", Integer.valueOf(data.getString("pid2")));
        result.putString("image_url", data.getString("image_url"));
        result.putString("image_url_128", data.getString("image_url_128"));
        result.putString("image_url_96", data.getString("image_url_96"));
        result.putString("image_url_64", data.getString("image_url_64"));
        result.putString("headline1", data.getString("headline1"));
        result.putString("headline2", data.getString("headline2"));
        result.putInt("published", Integer.valueOf(data.getString("published")));
        result.putString("leading", data.getString("leading"));
        result.putInt("status", 1);

        return result;
    }

    @Override
    protected void checkNotification() {
        // Mirrors the decision already made in onOldDataLoaded, so the result is the same
        // whichever of the two runs last.
        if (mUpdate) {
            setNotify(false); // Never notify when the news item already exists
        } else {
            setNotify(true);
        }
    }

    @Override
    protected void startOldDataQuery() {
        if (mQueryHandler == null) {
            mQueryHandler =
                    new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), this);
        }
        // Token 1 looks the item up by its converted int news_id.
        int news_id = mGcmData.getInt("news_id");
        mQueryHandler.startQuery(1, News.buildNewsUri(news_id),
                News.NewsQuery.PROJECTION, null, null, "published DESC");
    }

    @Override
    protected void onOldDataLoaded(Cursor cursor) {
        // Zero or several rows count as a new item, which is then marked to notify.
        if (cursor != null && cursor.getCount() == 1) {
            // !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
            // update only if older update message exist
            // !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
            mUpdate = true;
            setNotify(false);
        } else {
            mUpdate = false;
            setNotify(true);
        }
    }

    @Override
    protected void checkUpdates() {
        // For an existing item mUpdatedFields stays empty. For a new one every field from
        // prepareGcmData is copied, with status fixed at 1.
        if (!mUpdate) {
            mUpdatedFields.put("news_id", mGcmData.getInt("news_id"));
            mUpdatedFields.put("domain", mGcmData.getString("domain"));
            mUpdatedFields.put("url", mGcmData.getString("url"));
            mUpdatedFields.put("language", mGcmData.getString("language"));
            mUpdatedFields.put("sp_tid", mGcmData.getInt("sp_tid"));
            mUpdatedFields.put("eid", mGcmData.getInt("eid"));
            mUpdatedFields.put("pid1", mGcmData.getInt("pid1"));
            mUpdatedFields.put("pid2", mGcmData.getInt("pid2"));
            mUpdatedFields.put("image_url", mGcmData.getString("image_url"));
            mUpdatedFields.put("image_url_128", mGcmData.getString("image_url_128"));
            mUpdatedFields.put("image_url_96", mGcmData.getString("image_url_96"));
            mUpdatedFields.put("image_url_64", mGcmData.getString("image_url_64"));
            mUpdatedFields.put("headline1", mGcmData.getString("headline1"));
            mUpdatedFields.put("headline2", mGcmData.getString("headline2"));
            mUpdatedFields.put("published", mGcmData.getInt("published"));
            mUpdatedFields.put("leading", mGcmData.getString("leading"));
            mUpdatedFields.put("status", 1);
        }
    }

    @Override
    protected void startDataUpdating() {
        // Insert only
        if (mQueryHandler == null) {
            // The handler made in startOldDataQuery is reused when present.
            mQueryHandler =
                    new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), this);
        }
        // Token 2 inserts into News.CONTENT_URI rather than a per-item URI, and onNewDataInserted
        // does not use the returned row URI.
        mQueryHandler.startInsert(2, null, News.CONTENT_URI, mUpdatedFields);
    }

    @Override
    protected void onNewDataInserted(Uri uri) {
        // Not relevant for notifications
    }

    @Override
    protected void onNewDataUpdated(int rows) {
        // Not relevant for notifications
    }

    /**
     * Marks the message DONE right after starting the alarm, so sendNotification has nothing to do
     * for news.
     */
    @Override
    protected void loadNotificationFromDb() {
        // Only start the news notification alarm
        NotificationScheduleHelper.startNewsNotificationAlarm(Application.getAppContext());

        setMessageStatus(IMessageStatusListener.Status.DONE);
    }

    @Override
    protected void sendNotification(Cursor cursor) {
        // Nothing to send here; see loadNotificationFromDb()
    }

}
