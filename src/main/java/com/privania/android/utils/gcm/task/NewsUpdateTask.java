/*
 * Stores a news item delivered in a push message and, when the settings allow it, shows a
 * notification for it. execute reads the news_id extra and starts an asynchronous lookup of that
 * item. onQueryComplete saves the item only when the lookup returns an empty cursor: it turns the
 * message extras into a JSON payload, then into content provider operations that run as a batch.
 * onBatchComplete then decides whether to notify, and the notification's text and tap target are
 * built from the same payload. The payload field is the state shared across these callbacks, and
 * it is cleared whenever the task ends through notifySuccess or handleError.
 */
package com.privania.android.utils.gcm.task;

import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.database.tables.NewsContract;
import com.privania.android.database.tables.NewsProjection;
import com.privania.android.SessionManager;
import com.privania.android.db.ContentCallback;
import com.privania.android.db.DataCallback;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.activities.ConnectActivity;
import com.privania.android.ui.activities.phone.MainActivityPhone;
import com.privania.android.ui.activities.phone.NewsItemActivityPhone;
import com.privania.android.ui.activities.tablet.MainActivityTablet;
import com.privania.android.ui.content.ContentType;
import com.privania.android.utils.NotificationHelper;
import com.privania.android.utils.SettingsStore;
import com.privania.android.utils.task.TaskException;
import com.privania.android.utils.task.TaskListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsUpdateTask extends GcmTask implements DataCallback, ContentCallback {

    /**
     * Tokens passed to DbQuery so the callbacks can tell the lookup result from the save result.
     */
    private static final int TASK_GCM_NEWS_QUERY = 1;
    private static final int TASK_GCM_NEWS_SAVE = 2;

    /**
     * Set in savePendingNews and read later by showNotification and buildNotificationIntent, so it
     * must live until the batch completes; it is null before a save and after the task finishes.
     */
    private JSONObject payload;

    public NewsUpdateTask(Context context, TaskListener listener) {
        super(context, listener);
    }

    @Override
    protected void execute() {
        // The base setup runs before the lookup; a missing id falls back to the empty string,
        // which requestNews rejects.
        super.execute();
        requestNews(getStringExtra("news_id", ""));
    }

    @Override
    protected void notifySuccess() {
        // The payload is cleared before the listener is told, on both the success and error paths,
        // so the finished task holds no item data.
        clearPayload();
        super.notifySuccess();
    }

    @Override
    protected void handleError(Exception e) {
        clearPayload();
        super.handleError(e);
    }

    private void clearPayload() {
        payload = null;
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // A null cursor or any found row ends the task as a success without saving, so a repeated
        // push for a known item neither rewrites it nor notifies again.
        switch (token) {
            case TASK_GCM_NEWS_QUERY:
                // The news item is stored only if it is not in the database yet
                if (cursor != null && cursor.getCount() == 0) {
                    try {
                        savePendingNews();
                    } catch (JSONException e) {
                        handleError(new TaskException(this, "TaskGcmEventUpdate: Nem sikerült menteni a hírt!", null));
                    }
                } else {
                    notifySuccess();
                }
                break;
            default:
                // Unknown tokens simply end the task successfully.
                notifySuccess();
        }
    }

    private void requestNews(String newsId) {
        // A null or empty id ends the task with an error, and no query is started.
        if (TextUtils.isEmpty(newsId)) {
            handleError(new TaskException(this, "TaskGcmNewsUpdate: Nincs hír azonosító!", null));
        } else {
            final DbQuery query = new DbQuery(Privania.getResolver(), this);
            final String selection = null;
            final String[] selectionArgs = null;
            final String sortOrder = null;
            // No selection or sort is needed because the URI alone picks the item by id; the
            // result arrives in onQueryComplete with TASK_GCM_NEWS_QUERY.
            query.startQuery(TASK_GCM_NEWS_QUERY, NewsContract.getNewsUriById(newsId), NewsProjection.PROJECTION, selection, selectionArgs, sortOrder);
        }
    }

    private void savePendingNews() throws JSONException {
        // Each field is copied from the push extras as a string. Numeric fields default to "0" and
        // text fields to "", so every key is present even when the message omits it, which lets
        // showNotification read headline1 later.
        payload = new JSONObject();

        payload.put("news_id",          getStringExtra("news_id", "0"));
        payload.put("domain",           getStringExtra("domain", ""));
        payload.put("url",              getStringExtra("url", ""));
        payload.put("language",         getStringExtra("language", ""));
        payload.put("sp_tid",           getStringExtra("sp_tid", "0"));
        payload.put("eid",              getStringExtra("eid", "0"));
        payload.put("pid1",             getStringExtra("pid1", "0"));
        payload.put("pid2",             getStringExtra("pid2", "0"));
        payload.put("image_url",        getStringExtra("image_url", ""));
        payload.put("image_url_128",    getStringExtra("image_url_128", ""));
        payload.put("image_url_96",     getStringExtra("image_url_96", ""));
        payload.put("image_url_64",     getStringExtra("image_url_64", ""));
        payload.put("headline1",        getStringExtra("headline1", ""));
        payload.put("headline2",        getStringExtra("headline2", ""));
        payload.put("published",        getStringExtra("published", "0"));
        payload.put("leading",          getStringExtra("leading", ""));
        // Local state for a newly saved item, stored as strings like the extras: status 1,
        // status_undo -1, sync 1.
        payload.put("status",           String.valueOf(1));
        payload.put("status_undo",      String.valueOf(-1));
        payload.put("sync",             String.valueOf(1));

        final DbQuery query = new DbQuery(Privania.getResolver(), this);

        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // parseNews appends the operations built from the payload to ops; the batch runs
        // asynchronously and reports to onBatchComplete with TASK_GCM_NEWS_SAVE.
        NewsContract.parseNews(payload, ops);
        query.startBatch(TASK_GCM_NEWS_SAVE, "com.privania.android", ops);
    }

    @Override
    public void onBatchComplete(int token, ContentProviderResult[] result) {
        switch (token) {
            case TASK_GCM_NEWS_SAVE:
                // The notification has to be built before notifySuccess, because notifySuccess
                // clears the payload that it reads.
                if (shouldNotify()) {
                    try {
                        showNotification();
                    } catch (JSONException e) {
                        handleError(e);
                    }
                }
                // Reached after the notification attempt, whether or not a notification was shown.
                notifySuccess();
                break;
            default:
                notifySuccess();
        }
    }

    // Notify only if news notifications are enabled and the configured delay since the last one has passed
    private boolean shouldNotify() {
        boolean isNewsNotify = SettingsStore.getBoolean2(getContext(), "notify_nw", false);
        if (isNewsNotify) {
            Long lastNewsNotify = SettingsStore.getLong2(getContext(), "pref_last_news_notify", 0L);
            // The comparison is strict. With a last time of 1,000,000 ms and the default delay of
            // 86,400,000 ms, a notification is allowed only once the clock passes 87,400,000. The
            // stored time defaults to 0, so the first news notification after enabling is allowed.
            boolean isNewsDelayReached = lastNewsNotify + SettingsStore.getInt(getContext(), "notify_news", 86400000) < System.currentTimeMillis();
            if (isNewsDelayReached) return true;
        }
        return false;
    }

    private void showNotification() throws JSONException {
        NotificationHelper helper = NotificationHelper.getInstance(getContext());
        Bundle b = new Bundle();

        // headline1 serves as the ticker, the title and the body alike.
        final String headline = payload.getString("headline1");
        b.putString("ticker", headline);
        b.putString("title", headline);
        b.putString("text", headline);
        b.putLong("timestamp", System.currentTimeMillis());

        b.putBoolean("notify_vibrate", SettingsStore.getBoolean2(getContext(), "notify_news_vibrate", false));
        b.putString("notify_sound", SettingsStore.getStringOrDefault(getContext(), "notify_news_sound", null));

        // The time is stored before the notification is shown, so the next shouldNotify measures
        // the delay from this moment.
        SettingsStore.putLong(getContext(), "pref_last_news_notify", System.currentTimeMillis());
        helper.showNotification(b, buildNotificationIntent());
    }

    private PendingIntent buildNotificationIntent() {
        final Context context = getContext();
        final boolean twoPane = context.getResources().getBoolean(R.bool.has_two_panes);
        final boolean isLoggedIn = SessionManager.getInstance().isLoggedIn();

        Intent[] stack;

        // Logged-out users are sent to ConnectActivity in a fresh task, without the item.
        if (!isLoggedIn) {
            stack = new Intent[1];
            stack[0] = new Intent();
            stack[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            stack[0].setClass(context, ConnectActivity.class);
        } else {
            if (!twoPane) {
                // On single-pane layouts a two-intent back stack is built, with the main screen as
                // root and the news item on top, so Back from the item returns to the main screen.
                stack = new Intent[2];
                stack[0] = new Intent();
                stack[0].setClass(context, MainActivityPhone.class);
                stack[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                stack[1] = new Intent();
                stack[1].setClass(context, NewsItemActivityPhone.class);
                // news_id is kept as a string in the payload. optInt converts numeric text, so
                // "123" becomes 123, and non-numeric text becomes 0.
                stack[1].putExtra("news_id", payload.optInt("news_id", 0));
            } else {
                // Two-pane layouts open a single main screen and pass it the item id, its URL and
                // the primary and secondary content type codes.
                stack = new Intent[1];
                stack[0] = new Intent();
                stack[0].setClass(context, MainActivityTablet.class);
                stack[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                stack[0].putExtra("news_id", payload.optInt("news_id", 0));
                stack[0].putExtra("url", payload.optString("url", null));
                stack[0].putExtra("sec_cnt_type", ContentType.NEWS_ITEM.getCode());
                stack[0].putExtra("pri_cnt_type", ContentType.NEWS.getCode());
            }

        }

        // Put on the root intent in every branch, after each branch has created it.
        stack[0].putExtra("open_from", 1);

        // FLAG_CANCEL_CURRENT cancels an existing matching pending intent made with request code 0
        // and creates a new one, so the new extras take effect.
        return PendingIntent.getActivities(context, 0, stack, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
