/*
 * Applies a pushed match update to the event row stored on the device and decides whether to
 * notify about it. onOldDataLoaded reads the stored row and the follow flags. checkUpdates drops
 * updates whose gcm_update_id is not newer and collects the changed columns into mUpdatedFields,
 * and startDataUpdating writes them back. findNotificationType reads mUpdatedFields, so
 * checkNotification, getText and saveNotificationToDb give meaningful answers only after
 * checkUpdates has run. A status change counts as a period notification and a score-only change as
 * a result notification, each gated by the user's begin, period, end or result setting.
 */
package com.privania.android.gcm.message;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.api.entities.Events;
import com.privania.android.broadcast.receivers.WidgetProvider;
import com.privania.android.db.NotifyingAsyncQueryHandler;
import com.privania.android.gcm.IMessageStatusListener;
import com.privania.android.gcm.Message;

public class Event extends Message {

    private static final String TARGET_ACTIVITY_EVENTS = "event";
    /**
     * Set true only when exactly one stored row exists for the event. checkUpdates clears it again
     * when the incoming update id is not newer, and while it is false nothing is written and no
     * notification is shown.
     */
    private boolean mUpdate = false; //if update further processing is unnecessary
    /**
     * findNotificationType only ever yields PERIOD, RESULT or null.
     */
    private enum NotificationType {
        UNKNOWN, NOCHANGES, PERIOD, RESULT, UPDATE
    }

    public Event(Bundle data, IMessageStatusListener listener) {
        super(data, listener);
    }

    @Override
    protected String getObject() {
        return TARGET_ACTIVITY_EVENTS;
    }

    @Override
    protected String getObjectId() {
        // eid can be read with getInt because prepareGcmData has replaced the incoming string with
        // an int.
        return String.valueOf(mGcmData.getInt("eid"));
    }

    @Override
    protected String getTargetActivity() {
        return TARGET_ACTIVITY_EVENTS;
    }

    @Override
    protected String getTitle() {
        // The event name comes from the stored row loaded in onOldDataLoaded, not from the push
        // data.
        return mOldData.getString("name");
    }

    @Override
    protected String getText() {
        Resources r = Application.getAppContext().getResources();
        String result = "", score = "";
        NotificationType nT = findNotificationType();
        // The score prefix is built from the incoming scores, e.g. res_p1_score "2" and
        // res_p2_score "1" give "[2-1] ". It is used only for the goal text and the finishing or
        // interruption texts.
        score =
                "[" + mGcmData.getString("res_p1_score") + "-"
                        + mGcmData.getString("res_p2_score") + "] ";

        // A status change wins over a score change in findNotificationType. So a message that
        // moves the status to 3 and also changes the score shows the second-half text with no
        // score.
        if (nT == NotificationType.RESULT) {
            result = score + r.getString(R.string.alert_text_goal);
        } else if (nT == NotificationType.PERIOD) { // period
            // Status 17 counts as an end in checkNotification and shares the finished text; any
            // status not listed gives "".
            switch (mGcmData.getInt("status_descFK")) {
                case 2:
                    result = r.getString(R.string.alert_text_1sthalf);
                    break;
                case 3:
                    result = r.getString(R.string.alert_text_2ndhalf);
                    break;
                case 6:
                case 17:
                    // The match has finished!
                    result = score + r.getString(R.string.alert_text_finished);
                    break;
                case 8:
                    result = r.getString(R.string.alert_text_et1sthalf);
                    break;
                case 9:
                    result = r.getString(R.string.alert_text_et2ndhalf);
                    break;
                case 10:
                    // The match is at halftime
                    result = r.getString(R.string.alert_text_halftime);
                    break;
                case 11:
                    // The match has finished!
                    result = score + r.getString(R.string.alert_text_finishedaet);
                    break;
                case 12:
                    // The match was interrupted
                    result = score + r.getString(R.string.alert_text_interrupted);
                    break;
                case 13:
                    // The match has finished!
                    result = score + r.getString(R.string.alert_text_finishedap);
                    break;
            }

        }


        return result;
    }

    @Override
    protected Bundle prepareGcmData(Bundle data) {
        // The same Bundle is changed in place: each listed key is put again as an int under the
        // same name, so later code reads it with getInt. Other keys, such as the scores,
        // status_type and gcm_update_id, are left as they arrived. Integer.valueOf throws
        // NumberFormatException when any listed value is missing or not a number.
        data.putInt("eid", Integer.valueOf(data.getString("eid")));
        data.putInt("status_descFK",
                Integer.valueOf(data.getString("status_descFK")));
        data.putInt("start_ts", Integer.valueOf(data.getString("start_ts")));
        data.putInt("pid1", Integer.valueOf(data.getString("pid1")));
        data.putInt("pid2", Integer.valueOf(data.getString("pid2")));
        data.putInt("prop_live", Integer.valueOf(data.getString("prop_live")));
        data.putInt("prop_h1started_ts",
                Integer.valueOf(data.getString("prop_h1started_ts")));
        data.putInt("prop_h2started_ts",
                Integer.valueOf(data.getString("prop_h2started_ts")));

        return data;
    }

    @Override
    protected void checkNotification() {
        // Without a confirmed newer update there is nothing to announce.
        if (!mUpdate) {
            setNotify(false);
        } else {
            Context context = Application.getAppContext();
            boolean begin = getNotifySetting(context, "begin");
            boolean period = getNotifySetting(context, "period");
            boolean end = getNotifySetting(context, "end");
            boolean result = getNotifySetting(context, "result");
            NotificationType nT = findNotificationType();

            // null means neither the status nor either score changed.
            if (nT == null) {
                // it is not notification for this event
                setNotify(false);
            } else { // check for users settings
                boolean notification = false;
                if (nT == NotificationType.RESULT) {
                    notification = result;
                } else if (nT == NotificationType.PERIOD) { // period
                    // Example: status 2 notifies only when the "begin" setting is on, and 6, 11
                    // and 13 follow "end". Any status not listed leaves notification false.
                    switch (mGcmData.getInt("status_descFK")) {
                        case 2: // The match has started
                            notification = begin;
                            break;
                        // period changes
                        case 3:
                        case 8:
                        case 9:
                        case 10:
                        case 12: // interrupted
                            notification = period;
                            break;
                        // The match has finished
                        case 6:
                        case 11:
                        case 13:
                        // Status 17 counts as an end for the "end" setting and getText gives it the
                        // finished text.
                        case 17:
                            notification = end;
                            break;
                        default:
                            break;
                    }
                }

                setNotify(notification);
            }
        }
    }

    @Override
    protected void startOldDataQuery() {
        if (mQueryHandler == null) {
            mQueryHandler =
                    new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), this);
        }
        // The query uses token 1 and the full Events.EventsQuery.PROJECTION, whose column order
        // onOldDataLoaded relies on.
        int event_id = mGcmData.getInt("eid");
        Events events = new Events();
        mQueryHandler.startQuery(1, events.buildEventsUri(String.valueOf(event_id), false),
                Events.EventsQuery.PROJECTION,  null, null,  "start_ts ASC");
    }

    @Override
    protected void onOldDataLoaded(Cursor cursor) {
        // Only exactly one matching row counts as a stored event; zero or several rows leave
        // mUpdate false.
        if (cursor != null && cursor.getCount() == 1) {
            // !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
            // update only if older update message exist
            // !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
            cursor.moveToFirst();
            // Column indexes follow the order of Events.EventsQuery.PROJECTION used in
            // startOldDataQuery, so reordering that projection breaks these reads. Follow flags
            // count as true only when the column holds 1.
            mUpdate = true;
            mOldData.putString("status_type", cursor.getString(7));
            mOldData.putInt("status_descFK", cursor.getInt(8));
            mOldData.putString("status_detail", cursor.getString(9));
            mOldData.putInt("start_ts", cursor.getInt(10));
            mOldData.putInt("pid1", cursor.getInt(11));
            mOldData.putInt("pid2", cursor.getInt(12));
            mOldData.putInt("prop_h1started_ts", cursor.getInt(14));
            mOldData.putInt("prop_h2started_ts", cursor.getInt(15));
            mOldData.putString("res_p1_score", cursor.getString(16));
            mOldData.putString("res_p2_score", cursor.getString(17));
            mOldData.putInt("gcm_update_id", cursor.getInt(37));
            mOldData.putString("name", cursor.getString(2));
            mOldData.putInt("sp_tid", cursor.getInt(38));
            mFollowEvent = cursor.getInt(35) == 1 ? true : false;
            mFollowPid1 = cursor.getInt(33) == 1 ? true : false;
            mFollowPid2 = cursor.getInt(34) == 1 ? true : false;
            mFollowTournament = cursor.getInt(36) == 1 ? true : false;
        } else {
            mUpdate = false;
        }
    }

    @Override
    protected void checkUpdates() {
        // gcm_update_id is still a string here, since prepareGcmData does not convert it. E.g. a
        // stored id of 42 rejects incoming "42" or "41" and accepts "43". A missing or non-numeric
        // value throws NumberFormatException.
        if (Integer.valueOf(mGcmData.getString("gcm_update_id")) <= mOldData
                .getInt("gcm_update_id")) {
            mUpdate = false;
        }

        if (!mUpdate) {
            return;
        }
        // Each field for which compareStrings or compareInt returns false is copied from the
        // incoming data. mUpdatedFields therefore ends up holding only those fields plus
        // gcm_update_id.
        if (!compareStrings("status_type")) {
            mUpdatedFields.put("status_type", mGcmData.getString("status_type"));
        }
        if (!compareInt("status_descFK")) {
            mUpdatedFields.put("status_descFK",
                    mGcmData.getInt("status_descFK"));
        }
        if (!compareStrings("status_detail")) {
            mUpdatedFields.put("status_detail",
                    mGcmData.getString("status_detail"));
        }
        if (!compareInt("start_ts")) {
            mUpdatedFields.put("start_ts", mGcmData.getInt("start_ts"));
        }
        if (!compareInt("pid1")) {
            mUpdatedFields.put("pid1", mGcmData.getInt("pid1"));
        }
        if (!compareInt("pid2")) {
            mUpdatedFields.put("pid2", mGcmData.getInt("pid2"));
        }
        if (!compareInt("prop_h1started_ts")) {
            mUpdatedFields.put("prop_h1started_ts",
                    mGcmData.getInt("prop_h1started_ts"));
        }
        if (!compareInt("prop_h2started_ts")) {
            mUpdatedFields.put("prop_h2started_ts",
                    mGcmData.getInt("prop_h2started_ts"));
        }
        if (!compareStrings("res_p1_score")) {
            mUpdatedFields.put("res_p1_score", mGcmData.getString("res_p1_score"));
        }
        if (!compareStrings("res_p2_score")) {
            mUpdatedFields.put("res_p2_score", mGcmData.getString("res_p2_score"));
        }
        // The new id is written on every accepted update, even when no other field differs, so
        // once stored, a repeat of the same message fails the id check above.
        mUpdatedFields.put("gcm_update_id", mGcmData.getString("gcm_update_id"));

    }

    @Override
    protected void startDataUpdating() {
        // A stale or unknown event ends processing here with status DONE and no database write.
        if (!mUpdate) {
            setMessageStatus(IMessageStatusListener.Status.DONE);
            return;
        }

        // Created only if startOldDataQuery has not already made one.
        if (mQueryHandler == null) {
            mQueryHandler =
                    new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), this);
        }
        int event_id = mGcmData.getInt("eid");
        Events events = new Events();
        // Token 2 updates the single event row addressed by eid, with mUpdatedFields as the values
        // and no extra selection.
        mQueryHandler.startUpdate(2, null, events.buildEventsUri(String.valueOf(event_id), false),
                mUpdatedFields, null, null);
    }

    @Override
    protected void onNewDataUpdated(int rows) {
        // Refresh the widget with the updated event data
        try {
            // The widget refresh runs only on API level 11 and above. Any exception from it is
            // caught, so it does not leave this callback.
            if (Build.VERSION.SDK_INT >= 11) {
                WidgetProvider.updateRemoteViews(Application.getAppContext());
            }
        } catch (Exception e) {
        }

    }


    /**
     * A notification is stored only when the status or a score changed, the same test
     * checkNotification uses.
     */
    @Override
    protected boolean saveNotificationToDb() {
        // Save notification only if it is important
        
        return findNotificationType() != null;
    }

    @Override
    protected int getExtraInt() {
        // sp_tid comes from the stored row, read from column 38 in onOldDataLoaded.
        return mOldData.getInt("sp_tid");
    }

    @Override
    protected String getExtraIntName() {
        return "sp_tid";
    }

    /**
     * Reads mUpdatedFields, so it reflects changes only after checkUpdates has filled it. A status
     * change takes precedence over a score change.
     */
    private final NotificationType findNotificationType() {
        NotificationType result = null;
        if (mUpdatedFields.containsKey("status_descFK")) {
            result = NotificationType.PERIOD;
        } else if (mUpdatedFields.containsKey("res_p1_score")
                || mUpdatedFields.containsKey("res_p2_score")) {
            result = NotificationType.RESULT;
        }
        return result;
    }

}
