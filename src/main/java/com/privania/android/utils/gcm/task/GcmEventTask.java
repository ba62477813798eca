/*
 * Processes an incoming event push message: it compares the message with the stored match row,
 * writes the new values, and posts a user notification when the status or score changed and the
 * settings allow it. The work runs as a chain of asynchronous DbQuery callbacks identified by
 * token. Query 1 loads the stored row, batch 2 writes the pushed row, batch 3 stores a
 * notification record, and query 4 counts this user's notifications with status 1 before the
 * system notification is shown. The fields carry state between these callbacks, so each step needs
 * the previous one to have run. clearState drops both event objects when the task succeeds or
 * fails.
 */
package com.privania.android.utils.gcm.task;

import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.SessionManager;
import com.privania.android.database.tables.NotificationsContract;
import com.privania.android.database.tables.NotificationsProjection;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.db.events.MatchEventsProjection;
import com.privania.android.db.ContentCallback;
import com.privania.android.db.DataCallback;
import com.privania.android.db.DbQuery;
import com.privania.android.receivers.WidgetProvider;
import com.privania.android.services.TasksService;
import com.privania.android.ui.activities.ConnectActivity;
import com.privania.android.ui.activities.NotificationActivity;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.activities.phone.MainActivityPhone;
import com.privania.android.ui.activities.tablet.MainActivityTablet;
import com.privania.android.ui.content.ContentType;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.NotificationHelper;
import com.privania.android.utils.SettingsStore;
import com.privania.android.utils.task.TaskException;
import com.privania.android.utils.task.TaskListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esemény gcm üzenet feldolgozása
 * A gcm-ből kapott adatokkal frissíti az eseményt az adatbázisban.
 * Ha az esemény nincs az adatbázisban, akkor esemény-szinkronizáció (bejelentkezett felhasználó esetén).
 * Ha benne van az adatbázisban, akkor ellenőrzi, hogy változott-e az eseményen az:
 * - státusz (kezdés, félidő, vége)
 * - eredmény (pid_1_score vagy pid_2_score változás)
 * Változás esetén a beállítások alapján értesítést küld.
 */
public class GcmEventTask extends GcmTask implements DataCallback, ContentCallback {

    /**
     * Event built from the push extras in syncEvent. Missing extras get defaults such as "0" or
     * "-", so every key is present when detectChange and getText read it.
     */
    private JSONObject gcmEvent;
    /**
     * Snapshot of the stored row, taken before batch 2 overwrites it. It stays null when query 1
     * did not return exactly one row, and shouldNotify treats that as an error.
     */
    private JSONObject dbEvent;
    /**
     * Notification record assembled in shouldNotify and handed to NotificationsContract in
     * sendNotification.
     */
    private JSONObject notificationJson;
    /**
     * Per-event subscription flags read from cursor columns 51 to 54 of the stored row, where a
     * value of 1 means set. They decide which settings branch shouldNotify checks.
     */
    private boolean notifyTournament = false;
    private boolean notifyTeam = false;
    private boolean notifyLineup = false;
    private boolean notifyGeneral = false;
    /**
     * Result of detectChange. getText reads it later to decide whether the goal text is used.
     */
    private String changeType = "none";
    /**
     * Number of this user's notifications with status 1, taken from query 4. Above 1, the
     * notification shows the count and opens the list screen instead of a single event.
     */
    private int matchCount = 0;

    public GcmEventTask(Context context, TaskListener listener) {
        super(context, listener);
    }

    @Override
    protected void execute() {
        // The empty default makes loadEvent fail at once when the message carries no eid.
        loadEvent(getStringExtra("eid", ""));
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        try {
            // Token 1 returns the stored row. Any row count other than one leaves dbEvent null,
            // but syncEvent still writes the pushed data, so the database receives the event
            // either way.
            if (token == 1) {
                if (cursor != null && !cursor.isClosed() && cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    readEventRow(cursor);
                }
                syncEvent();
            } else if (token == 4) {
                matchCount = 0;
                if (cursor != null && !cursor.isClosed()) {
                    matchCount = cursor.getCount();
                }
                // showNotification has to run before notifySuccess, because notifySuccess clears
                // gcmEvent and dbEvent, which the title, the text and the content intent read.
                showNotification();
                notifySuccess();
            } else {
                notifySuccess();
            }
        } catch (JSONException e) {
            String s = "TaskGcmEventUpdate: Nem sikerült menteni a meccset!";
            handleError(new TaskException(this, s, null));
        }
    }

    @Override
    public void onBatchComplete(int token, ContentProviderResult[] results) {
        // Token 2 means the pushed event has been written; the widgets are refreshed before the
        // notification decision is made.
        if (token == 2) {
            try {
                WidgetProvider.updateWidgets(Privania.getInstance());
                // shouldNotify throws TaskException when the match was missing from the database,
                // which sends the task to handleError instead of success.
                if (shouldNotify()) {
                    sendNotification();
                } else {
                    notifySuccess();
                }
            } catch (TaskException te) {
                handleError(te);
            } catch (JSONException e) {
                String s = "TaskGcmEventUpdate: Hiba az értesítés előkészítésekor";
                handleError(new TaskException(this, s, e));
            }
        } else if (token == 3) {
            // Token 3 means the notification record is stored; the next step counts the pending
            // notifications.
            loadPendingNotifications();
        } else {
            notifySuccess();
        }
    }

    private void loadEvent(String eid) {
        if (TextUtils.isEmpty(eid)) {
            String msg = "TaskGcmEventUpdate: Nincs meccs azonosító!";
            handleError(new TaskException(this, msg, null));
            return;
        }

        Uri eventUri = MatchEventsContract.eventUriById(eid);
        new DbQuery(Privania.getContext(), this)
                .query(1, eventUri, MatchEventsProjection.eventProjection, null, null, null);
    }

    /**
     * Copies the stored row into dbEvent by fixed column index, so the indexes must follow the
     * column order of MatchEventsProjection.eventProjection. pid_1_red, pid_2_red and
     * prop_livestats come from later columns 34 to 36, out of step with their neighbours.
     */
    private void readEventRow(Cursor cursor) throws JSONException {
        dbEvent = new JSONObject();
        dbEvent.put("eid", cursor.getString(1));
        dbEvent.put("sp_tid", cursor.getString(2));
        dbEvent.put("tournamentFK", cursor.getString(3));
        dbEvent.put("tournament_name", cursor.getString(4));
        dbEvent.put("tournament_stageFK", cursor.getString(5));
        dbEvent.put("gender", cursor.getString(6));
        dbEvent.put("countryFK", cursor.getString(7));
        dbEvent.put("status_type", cursor.getString(8));
        dbEvent.put("status_descFK", cursor.getString(9));
        dbEvent.put("start_ts", cursor.getString(10));
        dbEvent.put("pid_1", cursor.getString(11));
        dbEvent.put("pid_1_red", cursor.getString(34));
        dbEvent.put("pid_1_score", cursor.getString(12));
        dbEvent.put("pid_2_score", cursor.getString(13));
        dbEvent.put("pid_2", cursor.getString(14));
        dbEvent.put("pid_2_red", cursor.getString(35));
        dbEvent.put("checkins_count", cursor.getString(15));
        dbEvent.put("likes_count", cursor.getString(16));
        dbEvent.put("ratings_avg", cursor.getString(17));
        dbEvent.put("analysis_count", cursor.getString(18));
        dbEvent.put("bet_1_avg", cursor.getString(19));
        dbEvent.put("bet_x_avg", cursor.getString(20));
        dbEvent.put("bet_2_avg", cursor.getString(21));
        dbEvent.put("bets_count", cursor.getString(22));
        dbEvent.put("prop_live", cursor.getString(23));
        dbEvent.put("prop_h1started_ts", cursor.getString(24));
        dbEvent.put("prop_h2started_ts", cursor.getString(25));
        dbEvent.put("prop_venue_name", cursor.getString(26));
        dbEvent.put("prop_refereeFK", cursor.getString(27));
        dbEvent.put("prop_referee_name", cursor.getString(28));
        dbEvent.put("prop_lineup_confirmed", cursor.getString(29));
        dbEvent.put("prop_round", cursor.getString(30));
        dbEvent.put("prop_spectators", cursor.getString(31));
        dbEvent.put("prop_livestats", cursor.getString(36));
        dbEvent.put("gcm_update_id", cursor.getString(32));
        dbEvent.put("e_ut", cursor.getString(33));

        // Each team name uses the full-name column and falls back to the short one when the full
        // name is null or empty; getTitle joins the two names.
        String t1_fullname = cursor.getString(40);
        String t1_shortname = cursor.getString(38);
        dbEvent.put("t1_name", TextUtils.isEmpty(t1_fullname) ? t1_shortname : t1_fullname);

        String t2_fullname = cursor.getString(46);
        String t2_shortname = cursor.getString(44);
        dbEvent.put("t2_name", TextUtils.isEmpty(t2_fullname) ? t2_shortname : t2_fullname);

        notifyTournament = cursor.getInt(51) == 1;
        notifyTeam = cursor.getInt(52) == 1;
        notifyLineup = cursor.getInt(53) == 1;
        notifyGeneral = cursor.getInt(54) == 1;
    }

    /**
     * Builds gcmEvent from the push extras with a default for each key, then writes it as one
     * batch whose completion arrives as token 2 in onBatchComplete. It also runs when the row was
     * missing, so dbEvent may still be null afterwards.
     */
    private void syncEvent() throws JSONException {
        gcmEvent = new JSONObject();
        gcmEvent.put("eid", getStringExtra("eid", "0"));
        gcmEvent.put("sp_tid", getStringExtra("sp_tid", "0"));
        gcmEvent.put("tournamentFK", getStringExtra("tournamentFK", "0"));
        gcmEvent.put("tournament_name", getStringExtra("tournament_name", ""));
        gcmEvent.put("tournament_stageFK", getStringExtra("tournament_stageFK", "0"));
        gcmEvent.put("gender", getStringExtra("gender", "unknown"));
        gcmEvent.put("countryFK", getStringExtra("countryFK", "0"));
        gcmEvent.put("status_type", getStringExtra("status_type", "unknown"));
        gcmEvent.put("status_descFK", getStringExtra("status_descFK", "0"));
        gcmEvent.put("start_ts", getStringExtra("start_ts", "0"));
        gcmEvent.put("pid_1_red", getStringExtra("pid_1_red", "0"));
        gcmEvent.put("pid_1", getStringExtra("pid_1", "0"));
        gcmEvent.put("pid_1_score", getStringExtra("pid_1_score", "-"));
        gcmEvent.put("pid_2_score", getStringExtra("pid_2_score", "-"));
        gcmEvent.put("pid_2", getStringExtra("pid_2", "0"));
        gcmEvent.put("pid_2_red", getStringExtra("pid_2_red", "0"));
        gcmEvent.put("checkins_count", getStringExtra("checkins_count", "0"));
        gcmEvent.put("likes_count", getStringExtra("likes_count", "0"));
        gcmEvent.put("ratings_avg", getStringExtra("ratings_avg", "0"));
        gcmEvent.put("analysis_count", getStringExtra("analysis_count", "0"));
        gcmEvent.put("bet_1_avg", getStringExtra("bet_1_avg", "0"));
        gcmEvent.put("bet_x_avg", getStringExtra("bet_x_avg", "0"));
        gcmEvent.put("bet_2_avg", getStringExtra("bet_2_avg", "0"));
        gcmEvent.put("bets_count", getStringExtra("bets_count", "0"));
        gcmEvent.put("prop_live", getStringExtra("prop_live", "0"));
        gcmEvent.put("prop_h1started_ts", getStringExtra("prop_h1started_ts", "0"));
        gcmEvent.put("prop_h2started_ts", getStringExtra("prop_h2started_ts", "0"));
        gcmEvent.put("prop_venue_name", getStringExtra("prop_venue_name", ""));
        gcmEvent.put("prop_refereeFK", getStringExtra("prop_refereeFK", "0"));
        gcmEvent.put("prop_referee_name", getStringExtra("prop_referee_name", ""));
        gcmEvent.put("prop_lineup_confirmed", getStringExtra("prop_lineup_confirmed", "0"));
        gcmEvent.put("prop_round", getStringExtra("prop_round", "0"));
        gcmEvent.put("prop_spectators", getStringExtra("prop_spectators", "0"));

        String prop_livestats = String.valueOf(9);
        gcmEvent.put("prop_livestats", getStringExtra("prop_livestats", prop_livestats));

        gcmEvent.put("gcm_update_id", getStringExtra("gcm_update_id", "0"));
        gcmEvent.put("e_ut", getStringExtra("e_ut", "0"));

        DbQuery dbQuery = new DbQuery(Privania.getContext(), this);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // addEventOperation appends this event's operations to the list, and the batch applies
        // them under the com.privania.android authority.
        MatchEventsContract.addEventOperation(gcmEvent, operations);
        dbQuery.batch(2, "com.privania.android", operations);
    }

    /**
     * Ha a meccs nincs az adatbázisban, bejelentkezett felhasználó esetén elindítja
     * a szinkronizációt, majd hibát dob.
     *
     * @return true - értesítés szükséges, false - nem szükséges
     * @throws TaskException
     */
    private boolean shouldNotify() throws TaskException, JSONException {
        // A missing stored row starts an event sync through TasksService with type 5 when a user
        // is logged in, then fails the task. An event seen for the first time therefore produces
        // no notification.
        if (dbEvent == null) {
            Context context = getContext();
            if (SessionManager.getInstance().isLoggedIn()) {
                Intent intent = new Intent(context, TasksService.class);
                intent.putExtra("type", 5);
                intent.putExtra("eid", getStringExtra("eid", "0"));
                context.startService(intent);
            }
            String s = "TaskGcmEventUpdate: Nincs adatbázisban a meccs!";
            throw new TaskException(this, s, null);
        }

        boolean result = false;

        // Only the first branch whose condition holds is evaluated, in the order general, then
        // team or lineup, then tournament. For example, a general-flagged event with notify_g on
        // never reaches the tournament check, even when the general check returns false.
        changeType = detectChange();
        if ("none".equals(changeType)) {
            result = false;
        } else if (notifyGeneral && SettingsStore.getBoolean(getContext(), "notify_g", false)) {
            // The key suffix is the change type, so a begin change checks notify_g and
            // notify_g_begin.
            result = shouldNotifyGeneral(changeType);
        } else if ((notifyTeam || notifyLineup) && SettingsStore.getBoolean(getContext(), "notify_te", false)) {
            result = shouldNotifyTeam(changeType);
        } else if (notifyTournament) {
            result = shouldNotifyTournament(changeType);
        }

        // gcm_id and object_id come from the push extras; n_ut is the current time in seconds.
        if (result) {
            notificationJson = new JSONObject();
            notificationJson.put("gcm_id", getStringExtra("gcm_update_id", "0"));
            notificationJson.put("uid", String.valueOf(SessionManager.getInstance().getUserId()));
            notificationJson.put("object", "event");
            notificationJson.put("object_id", getStringExtra("eid", "0"));
            notificationJson.put("title", getTitle());
            notificationJson.put("text", getText());
            notificationJson.put("n_ut", String.valueOf(AppUtils.currentTimeSeconds()));
        }
        return result;
    }

    /**
     * Stores notificationJson through NotificationsContract; completion arrives as token 3.
     */
    private void sendNotification() throws JSONException {
        DbQuery dbQuery = new DbQuery(Privania.getContext(), this);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        NotificationsContract.parseNotification(notificationJson, operations);
        dbQuery.batch(3, "com.privania.android", operations);
    }

    /**
     * Selects this user's notifications with status 1. Only the row count is used, stored in
     * matchCount.
     */
    private void loadPendingNotifications() {
        new DbQuery(Privania.getContext(), this)
                .query(4, NotificationsContract.getNotificationsUri(),
                        NotificationsProjection.PROJECTION,
                        "uid=? AND status=1",
                        new String[]{String.valueOf(SessionManager.getInstance().getUserId())},
                        null);
    }

    private void showNotification() {
        NotificationHelper nh = NotificationHelper.getInstance(getContext());

        Bundle extras = new Bundle();
        extras.putString("ticker", getTicker());
        extras.putString("title", getTitle());
        extras.putString("text", getText());
        extras.putLong("timestamp", System.currentTimeMillis());
        // number is set only when more than one pending notification exists, so a single
        // notification shows no count.
        if (matchCount > 1) {
            extras.putInt("number", matchCount);
        }

        nh.showNotification(extras, buildContentIntent());
    }

    /**
     * Chooses where a tap on the notification leads: ConnectActivity when logged out, a single
     * tablet screen when the has_two_panes resource is true, and otherwise a two-entry phone
     * stack. PendingIntent.getActivities starts the last intent on top, with the earlier ones
     * beneath it as the back stack.
     */
    private PendingIntent buildContentIntent() {
        Context context = getContext();
        boolean dualPane = context.getResources().getBoolean(R.bool.has_two_panes);

        Intent[] intents;

        if (!SessionManager.getInstance().isLoggedIn()) {
            intents = new Intent[1];
            intents[0] = new Intent();
            intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intents[0].setClass(context, ConnectActivity.class);
        } else if (dualPane) {
            intents = new Intent[1];
            intents[0] = new Intent();
            intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // With one or no pending notification, the tap opens the event itself; with more, it
            // opens NotificationActivity.
            if (matchCount <= 1) {
                intents[0].setClass(context, MainActivityTablet.class);
                // The eid is passed as an int; optInt gives 0 when the stored value is not
                // numeric.
                intents[0].putExtra("eid", gcmEvent.optInt("eid", 0));
                intents[0].putExtra("sec_cnt_type", ContentType.EVENT.getCode());
            } else {
                intents[0].setClass(context, NotificationActivity.class);
            }
        } else {
            // MainActivityPhone sits under the event screen so Back returns to it. The
            // task-clearing flags are set on this first entry only.
            intents = new Intent[2];

            //      Intent for 'backstack'
            intents[0] = new Intent();
            intents[0].setClass(context, MainActivityPhone.class);
            intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            intents[1] = new Intent();
            if (matchCount <= 1) {
                intents[1].setClass(context, EventActivityPhone.class);
                intents[1].putExtra("eid", gcmEvent.optInt("eid", 0));
            } else {
                intents[1].setClass(context, NotificationActivity.class);
            }
        }

        // open_from goes on intents[0], which on phone is MainActivityPhone rather than the event
        // screen.
        intents[0].putExtra("open_from", 1);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent of this kind,
        // so the tap target always carries the latest extras.
        return PendingIntent.getActivities(context, 0,
                intents, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * @return "begin", "period", "end", "result" vagy "none"
     */
    private String detectChange() {
        String changeType = "none";

        // e_ut serves as the update time in seconds. A push no newer than the stored row, or more
        // than 600 seconds older than now, yields none. For example, with stored 1000, pushed 1200
        // and now 1700, 1200 + 600 = 1800 is not below 1700, so checking goes on; at now 1900 the
        // push would be dropped.
        int gcm_e_ut = gcmEvent.optInt("e_ut", 0);
        int gcm_status_descFK = gcmEvent.optInt("status_descFK", 0);

        if (gcm_e_ut <= dbEvent.optInt("e_ut", 0)) {
            return changeType;   //  Nem változott
        } else if (gcm_e_ut + 600 < AppUtils.currentTimeSeconds()) {
            return changeType;   //  Elavult adat
        } else if (dbEvent.optInt("status_descFK", 0) != gcm_status_descFK) {    //  Status váltás gcm alapján
            switch (gcm_status_descFK) {
                case 2:
                    return "begin";
                case 3:
                case 8:
                case 9:
                case 10:
                case 12:
                    return "period";
                case 6:
                case 11:
                case 13:
                case 17:
                    return "end";
                default:
                    break;
            }
        } else if (!dbEvent.optString("pid_1_score", "-").equals(gcmEvent.optString("pid_1_score", "-"))
                || !dbEvent.optString("pid_2_score", "-").equals(gcmEvent.optString("pid_2_score", "-"))) {
            return "result";
        }
        return changeType;
    }

    @Override
    protected void notifySuccess() {
        // The state is cleared before the listener hears of the outcome, so no callback sees stale
        // events.
        clearState();
        super.notifySuccess();
    }

    @Override
    protected void handleError(Exception e) {
        clearState();
        super.handleError(e);
    }

    /**
     * notificationJson, the notify flags, changeType and matchCount are not reset here.
     */
    private void clearState() {
        dbEvent = null;
        gcmEvent = null;
    }

    /**
     * Needs both the global key and the key suffixed with the argument. Both default to false, so
     * an unset setting suppresses the notification; the team and tournament checks below follow
     * the same rule.
     */
    private boolean shouldNotifyGeneral(String eid) {
        Context context = getContext();
        String key1 = "notify_g";
        String key2 = key1 + "_" + eid;
        return SettingsStore.getBoolean(context, key1, false)
                && SettingsStore.getBoolean(context, key2, false);
    }

    private boolean shouldNotifyTeam(String eid) {
        Context context = getContext();
        String key1 = "notify_te";
        String key2 = key1 + "_" + eid;
        return SettingsStore.getBoolean(context, key1, false)
                && SettingsStore.getBoolean(context, key2, false);
    }

    private boolean shouldNotifyTournament(String eid) {
        Context context = getContext();
        String key1 = "notify_to";
        String key2 = key1 + "_" + eid;
        return SettingsStore.getBoolean(context, key1, false)
                && SettingsStore.getBoolean(context, key2, false);
    }

    private String getTicker() {
        return getTitle();
    }

    private String getTitle() {
        String t1 = dbEvent.optString("t1_name", "");
        String t2 = dbEvent.optString("t2_name", "");
        return t1 + " - " + t2;
    }

    private String getText() {
        String text = "";
        Resources res = getContext().getResources();
        // Pushed scores 2 and 1 give "[2-1] ", which is placed before the texts that carry the
        // score.
        String prefix = "[" + gcmEvent.optString("pid_1_score", "0")
                + "-" + gcmEvent.optString("pid_2_score", "0") + "] ";
        // A score change always uses the goal text. Otherwise the text follows the new status
        // code, and a code not listed, including a missing one read as 0, leaves the text empty.
        if ("result".equals(changeType)) {
            text = prefix + res.getString(R.string.alert_text_goal);
        } else {
            switch (gcmEvent.optInt("status_descFK")) {
                case 2:
                    text = res.getString(R.string.alert_text_1sthalf);
                    break;
                case 3:
                    text = res.getString(R.string.alert_text_2ndhalf);
                    break;
                case 6:
                    text = prefix + res.getString(R.string.alert_text_finished);
                    break;
                case 8:
                    text = res.getString(R.string.alert_text_et1sthalf);
                    break;
                case 9:
                    text = res.getString(R.string.alert_text_et2ndhalf);
                    break;
                case 10:
                    text = res.getString(R.string.alert_text_halftime);
                    break;
                case 12:
                    text = prefix + res.getString(R.string.alert_text_interrupted);
                    break;
                case 11:
                    text = prefix + res.getString(R.string.alert_text_finishedaet);
                    break;
                case 13:
                    text = prefix + res.getString(R.string.alert_text_finishedap);
                    break;
                case 17:
                    text = prefix + res.getString(R.string.alert_text_finished);
                    break;
            }
        }
        return text;
    }

}
