/*
 * Lists the commentary entries of one event in one language, newest first, and keeps refreshing
 * them while the event is running or about to start. onCreate picks the language once from the
 * device language and country. The same language goes into both the local selection and the
 * request URI, so the list and the download always agree. onResume starts a java.util.Timer whose
 * ticks reach the UI thread through RefreshTimerTask and RefreshRunnable and call refreshContent,
 * and onPause cancels the timer. Downloaded JSON is turned into provider operations and applied as
 * one batch.
 */
package com.privania.android.ui.fragments.event;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.commentary.CommentaryView;
import com.privania.android.b.a.events.CommentaryColumns;
import com.privania.android.b.a.events.CommentaryTable;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.fragments.ObservableListFragment;
import com.privania.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentaryFragment extends ObservableListFragment {

    private int eventId = 0;

    /**
     * Event start time in seconds. startRefreshTimer compares it with AppUtils.currentTimeSeconds
     * to decide how long to wait before the first refresh.
     */
    private int startTimestamp = 0;
    private String statusType;

    /**
     * This field is non-null only between startRefreshTimer and stopRefreshTimer, and while it is
     * set no second timer is scheduled.
     */
    private Timer refreshTimer;

    /**
     * After onCreate this holds one of en, de, es, fr or it. It is used by both getSelectionArgs
     * and getRequestUri.
     */
    private String language = "en";

    @Override
    public boolean isScrollable() {
        return getActivity() instanceof EventActivityPhone;
    }

    @Override
    protected int getLayoutRes() {
        return isScrollable() ? R.layout.fragment_list_event : super.getLayoutRes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventId = getIntPref("eid", 0);
        startTimestamp = getIntPref("start_ts", 0);
        statusType = getStringPref("status_type", "finished");
        String phoneLang = Locale.getDefault().getLanguage();
        String phoneCountry = AppUtils.getCountryCode(Privania.getContext());
        // Both codes are lower-cased and cut to two letters. An empty country becomes uk, which
        // matches none of the rules below, so that case ends in en.
        phoneLang = !TextUtils.isEmpty(phoneLang) ? phoneLang.toLowerCase(Locale.getDefault()).substring(0, 2) : phoneLang;
        phoneCountry = !TextUtils.isEmpty(phoneCountry) ? phoneCountry.toLowerCase(Locale.getDefault()).substring(0, 2) : "uk";
        // A local language is chosen only for the listed language and country pairs. For example,
        // de with ch gives de and es with mx gives es, while de with us or fr with be falls
        // through to en.
        if ("de".equals(phoneLang) && ("de".equals(phoneCountry) || "at".equals(phoneCountry) || "ch".equals(phoneCountry))) {
            language = "de";
        } else if ("es".equals(phoneLang) && ("us".equals(phoneCountry) || "co".equals(phoneCountry) || "ar".equals(phoneCountry) || "bo".equals(phoneCountry) || "cl".equals(phoneCountry) || "cr".equals(
                phoneCountry) || "do".equals(phoneCountry) || "es".equals(phoneCountry) || "mx".equals(phoneCountry) || "pa".equals(phoneCountry) || "pe".equals(phoneCountry) || "py".equals(phoneCountry)
                || "uy".equals(phoneCountry) || "ve".equals(phoneCountry))) {
            language = "es";
        } else if ("fr".equals(phoneLang) && ("fr".equals(phoneCountry) || "ca".equals(phoneCountry))) {
            language = "fr";
        } else if ("it".equals(phoneLang) && "it".equals(phoneCountry)) {
            language = "it";
        } else {
            language = "en";
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        startRefreshTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefreshTimer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("eid", eventId);
        outState.putInt("start_ts", startTimestamp);
        outState.putString("status_type", statusType);
    }

    @Override
    protected int getMenuRes() {
        return -1;
    }

    @Override
    protected View createEmptyView() {
        return getActivity().getLayoutInflater().inflate(R.layout.event_details_empty, null);
    }

    @Override
    protected int getLoaderId() {
        // Each event gets its own loader, so event 123 gets id 960000123.
        return 960000000 + eventId;
    }

    @Override
    protected Uri getDataUri() {
        return CommentaryTable.getCommentariesUri();
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle args) {
        // Rows are sorted by elapsed and then by sort, both descending, so the latest entries come
        // first.
        final CursorLoader cursorLoader = new CursorLoader(getActivity(), getDataUri(), CommentaryColumns.projection, getSelection(), getSelectionArgs(), " elapsed DESC, sort DESC");
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    @Override
    protected String getSelection() {
        // Selects rows for this event and language whose del column is '0'. The two placeholders
        // are filled by getSelectionArgs in the same order: event id first, then language.
        return "eid=? AND language=? AND del='0'";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{String.valueOf(eventId), language};
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        return new CommentaryView(getActivity(), R.layout.event_commentary_list_item, null, false);
    }

    @Override
    protected String getCacheLabel() {
        return "commentary";
    }

    @Override
    protected String getAnalyticsLabel() {
        return "Event commentaries";
    }

    @Override
    protected int getCacheTtl() {
        return 30;
    }

    @Override
    protected Uri getRequestUri() {
        return CommentaryTable.getCommentariesForMatchUri(String.valueOf(eventId), language);

    }

    @Override
    protected String getJsonArrayKey() {
        return "commentaries";
    }

    @Override
    protected void onDataReceived(JSONObject object) throws JSONException {
        final DbQuery q = new DbQuery(Privania.getResolver(), this);
        final ArrayList<ContentProviderOperation> sync = new ArrayList<ContentProviderOperation>();
        final JSONArray tournamentList = object.getJSONArray("commentaries");
        CommentaryTable.addCommentaries(tournamentList, sync);
        // The operations are applied as one batch under token 900018 on the com.privania.android
        // authority, with this fragment passed to DbQuery.
        q.applyBatch(900018, "com.privania.android", sync);
    }

    /*
     * Timer that periodically refreshes the commentaries while the event is
     * running or not yet started
     */
    private void startRefreshTimer() {
        Log.i("PRIVANIA", "starttimer");
        // A timer is started only when the status is inprogress or notstarted. Any other status,
        // including the default finished, cancels a timer that is running.
        if ("inprogress".equals(statusType) || "notstarted".equals(statusType)) {
            long delay = 60 * 1000L;
            final int now = AppUtils.currentTimeSeconds();
            // If more than 360 seconds remain before the start, the first tick waits until the
            // start time. For example, with start 10000 and now 9000, 9000 < 9640, so the delay is
            // 1,000,000 ms. With now 9700, the default 60 s delay is kept.
            if (now < startTimestamp - 360) {
                delay = (startTimestamp - now) * 1000L;
            }
            Log.i("PRIVANIA", "delay" + delay);
            long period = 60 * 1000L;
            Log.i("PRIVANIA", "period" + period);
            final FragmentActivity activity = getActivity();
            // The null check stops repeated onResume calls from stacking several timers. The
            // activity is captured here because the task posts its work to that activity's UI
            // thread.
            if (refreshTimer == null && activity != null) {
                refreshTimer = new Timer();
                // After the delay, ticks run every 60 s on the Timer's own thread, which is why
                // the task does not touch views directly.
                refreshTimer.scheduleAtFixedRate(new RefreshTimerTask(this, activity), delay, period);
            }
        } else {
            stopRefreshTimer();
        }
    }

    final void refreshContent() {
        Log.i("PRIVANIA", "refreshContent");
        // RefreshRunnable calls this on the UI thread for each tick, and onRefresh repeats the
        // download.
        onRefresh();
    }

    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            // A cancelled java.util.Timer cannot schedule new tasks. Clearing the field lets the
            // next startRefreshTimer build a new Timer.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }
}
