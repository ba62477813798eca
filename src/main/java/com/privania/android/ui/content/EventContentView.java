/*
 * Shows one match event as a header with teams, logos, scores and status, above a tabbed details
 * pager. Event fields are read from the extras in onPrepare. If any required id or the status is
 * missing, a database query with token 350000000 fills them, falling back once to a network
 * request; its response is written to the database in a batch, and then the query runs again. A
 * content observer registered in onStart reruns the query with token 350000001 when the event
 * changes, which redraws only the header, and a 30 second timer redraws the header while the match
 * is in progress. saveState and the extras use the same keys, so the screen can be rebuilt from a
 * saved bundle.
 */
package com.privania.android.ui.content;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.db.events.MatchEventsProjection;
import com.privania.android.signing.SignatureType;
import com.privania.android.db.ContentCallback;
import com.privania.android.db.DataCallback;
import com.privania.android.db.DbQuery;
import com.privania.android.game.pager.GamePagerAdapter;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.ui.activities.HostActivity;
import com.privania.android.ui.fragments.system.NotificationListFragment;
import com.privania.android.ui.views.pager.indicator.TitlePageIndicator;
import com.privania.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONObject;

public class EventContentView extends ContentView
        implements ContentCallback, DataCallback, Response.ErrorListener, Response.Listener {

    /**
     * Bound to the thread that constructs the view; the observer uses it both for its own dispatch
     * and for reposting ContentChangeRunnable, so onEventChanged runs there.
     */
    final Handler handler = new Handler();
    private EventContentObserver dataObserver;
    private int eventId, tournamentId, team1Id, team2Id;
    private String team1Name, team2Name, status, team1Logo, team2Logo;
    /**
     * Integer timestamps and codes come from the extras or from the cursor; the half start times
     * default to -1 when absent.
     */
    private int statusCode, startTime, half1Started, half2Started, liveStats;
    /**
     * Scores are kept as strings and shown unchanged, defaulting to "0".
     */
    private String team1Score, team2Score;
    /**
     * Set once the network fallback has been sent, so a second empty query result shows an error
     * instead of sending another request.
     */
    private boolean requested = false;
    /**
     * Package-visible so PageChangeListener can read the current adapter; null until initPager
     * builds it, and null again after clearContent.
     */
    ViewPager pager;
    private TitlePageIndicator pageIndicator;
    /**
     * Non-null only while the live refresh timer is scheduled; startTimer and stopTimer rely on
     * this to avoid scheduling duplicates.
     */
    private Timer refreshTimer;

    public EventContentView(final Context context) {
        super(context);
        setContentType(ContentType.EVENT);
        Privania.getAnalytics().trackScreen(context, "Event");
    }

    // Sikeres hálózati válasz
    @Override
    public void onResponse(final Object response) {
        // Cast to JSONObject because parseEvents reads the events array from it.
        parseEvents((JSONObject)response);
    }

    @Override
    public void onPrepare(final Bundle args) {
        // The base call shows the progress container before any fields are read.
        super.onPrepare(args);

        // The zero defaults make hasValidIds fail, so a screen opened with only an event id goes
        // to the database lookup below.
        eventId = getIntExtra("eid", 0);
        tournamentId = getIntExtra("sp_tid", 0);
        team1Id = getIntExtra("pid_1", 0);
        team2Id = getIntExtra("pid_2", 0);
        team1Name = getStringExtra("t1_p_name", "");
        team2Name = getStringExtra("t2_p_name", "");
        status = getStringExtra("status_type", "");
        statusCode = getIntExtra("status_descFK", 0);
        team1Logo = getStringExtra("p1_logo", "");
        team2Logo = getStringExtra("p2_logo", "");
        startTime = getIntExtra("start_ts", 0);
        half1Started = getIntExtra("prop_h1started_ts", -1);
        half2Started = getIntExtra("prop_h2started_ts", -1);
        team1Score = getStringExtra("pid_1_score", "0");
        team2Score = getStringExtra("pid_2_score", "0");
        liveStats = getIntExtra("prop_livestats", 9);

        NotificationListFragment.deleteEventNotifications(eventId);

        // Created here but registered only in onStart, so onPrepare must run first, which load
        // guarantees.
        dataObserver = new EventContentObserver(this, handler);

        // With complete extras the pager is built at once; otherwise progress stays visible and
        // the query result decides between content, a network fetch and an error.
        if (hasValidIds()) {
            initPager();
        } else {
            showProgress();
            // Token 350000000 marks the initial load: on success onQueryComplete calls
            // showContent, which builds the pager and the header.
            new DbQuery(Privania.getContext(), this).query(350000000, MatchEventsContract.eventUriById(String.valueOf(eventId)), MatchEventsProjection.eventProjection, null, null, null);
        }
    }

    @Override
    protected void showContent() {
        if (!isDetached()) {
            // Content is shown only once the ids are valid; otherwise the progress state set
            // earlier stays on screen.
            if (hasValidIds()) {

                // initPager returns early when the pager already exists, so repeated calls only
                // refresh the header.
                initPager();
                updateHeader();
                super.showContent();
            }
        }

    }

    @Override
    public void onStart() {
        // super.onStart calls showContent; the timer starts only for matches whose status is
        // inprogress.
        if (hasValidIds()) {
            super.onStart();
            startTimer();
        } else {
           showProgress();
        }

        // The observer is registered even while data is still loading, so a later database write
        // for this event triggers onEventChanged; any exception from registration is swallowed.
        try {
            context.getContentResolver().registerContentObserver(MatchEventsContract.eventUriById(String.valueOf(eventId)), false, dataObserver);
        } catch (Exception e) { }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the timer and unregistering the observer keep a stopped view from updating its
        // header.
        stopTimer();
        try {
            context.getContentResolver().unregisterContentObserver(dataObserver);
        } catch (Exception e) { }
    }

    @Override
    public void saveState(Bundle args) {
        // The base stores the pager's current page under cur_item. The other keys mirror those
        // read in onPrepare, so a restored view can skip the database query when all ids are
        // valid.
        super.saveState(args);
        args.putInt("eid", eventId);
        args.putInt("sp_tid", tournamentId);
        args.putInt("pid_1", team1Id);
        args.putInt("pid_2", team2Id);
        args.putInt("status_descFK", statusCode);
        args.putInt("start_ts", startTime);
        args.putInt("prop_h1started_ts", half1Started);
        args.putInt("prop_h2started_ts", half2Started);
        args.putString("t1_p_name", team1Name);
        args.putString("t2_p_name", team2Name);
        args.putString("status_type", status);
        args.putString("pid_1_score", team1Score);
        args.putString("pid_2_score", team2Score);
        args.putInt("prop_livestats", liveStats);
        args.putString("p1_logo", team1Logo);
        args.putString("p2_logo", team2Logo);
    }

    @Override
    public void clearContent() {
        // The base shows progress, marks the view detached and empties the content container;
        // after that, each isDetached check in this class skips its layout work.
        super.clearContent();
        stopTimer();

        if (pageIndicator != null) {
            pageIndicator.setOnPageChangeListener(null);
            pageIndicator.setViewPager(null);
        }

        if (pager != null) {
            pager.setAdapter(null);
        }

        // With these nulled, getSavedPosition returns -1 and PageChangeListener ignores later page
        // events.
        pageIndicator = null;
        pager = null;

        try {
            context.getContentResolver().unregisterContentObserver(dataObserver);
        } catch (Exception e) { }
    }

    @Override
    public void onQueryComplete(int i, Object data, Cursor events) {
        // The initial load (350000000) and change reloads (350000001) share this path; other
        // tokens are ignored.
        if (i == 350000000 || i == 350000001) {
            // Exactly one row is required; zero or several rows, or a null or closed cursor, fall
            // through to the network and error branches.
            if (events != null && !events.isClosed() && events.getCount() == 1) {
                events.moveToFirst();
                // Column positions follow MatchEventsProjection.eventProjection, the projection
                // the query was made with.
                team1Id = events.getInt(11);
                team2Id = events.getInt(14);
                team1Name = AppUtils.getFirstNonEmptyString(events, 40, 38, team1Name);
                team2Name = AppUtils.getFirstNonEmptyString(events, 46, 44, team2Name);
                tournamentId = events.getInt(2);
                status = events.getString(8);
                statusCode = events.getInt(9);
                team1Logo = events.getString(43);
                team2Logo = events.getString(49);
                startTime = events.getInt(10);
                half1Started = events.getInt(24);
                half2Started = events.getInt(25);
                team1Score = events.getString(12);
                team2Score = events.getString(13);
                liveStats = events.getInt(36);

                // Only these fields are copied into the extras; scores, logos, half start times
                // and the status code stay in fields and reach saveState from there.
                putIntExtra("eid",eventId);
                putIntExtra("sp_tid", tournamentId);
                putIntExtra("pid_1", team1Id);
                putIntExtra("pid_2", team2Id);
                putStringExtra("t1_p_name", team1Name);
                putStringExtra("t2_p_name", team2Name);
                putStringExtra("status_type", status);
                putIntExtra("start_ts", startTime);
                putIntExtra("prop_livestats", liveStats);

                // A change reload (350000001) only redraws the header, while the initial load
                // calls showContent, which also builds the pager.
                if (hasValidIds()) {
                    if (i == 350000000) {
                        showContent();
                    } else {
                        updateHeader();
                    }
                } else {
                    showError(R.string.error_unknown);
                }
            } else if (!AppUtils.isNetworkAvailable(context)) {
                showError(R.string.error_nonet);
            } else if (!requested) {
                requested = true;
                // This view is both the success and the error listener, so the response reaches
                // parseEvents through onResponse.
                final PrivaniaApiRequest eventsRequest = new PrivaniaApiRequest(SignatureType.BASIC, 0,
                        MatchEventsContract.liveEventUriById(String.valueOf(eventId)), this, this);

                Privania.getRequestQueue().add(eventsRequest);
            } else {
                showError(R.string.error_unknown);
            }
        }
    }

    @Override
    public void onBatchComplete(int i, ContentProviderResult[] contentProviderResults) {
        // Any batch completion reruns the initial-load query, so data written by parseEvents comes
        // back through onQueryComplete as a first load.
        new DbQuery(Privania.getContext(), this).query(350000000, MatchEventsContract.eventUriById(String.valueOf(eventId)), MatchEventsProjection.eventProjection, null, null, null);
    }

    // Hálózati hiba
    @Override
    public void onErrorResponse(VolleyError error) {
        // Network failures show the generic error; requested stays true, so this view sends no
        // further request.
        showError(R.string.error_unknown);
    }

    /**
     * Eseménylista feldolgozása
     *
     * A válasz "events" tömbjéből műveleteket készít, és kötegelve az adatbázisba írja.
     * Üres vagy hibás válasz esetén hibát jelez.
     *
     * @param indata        A válasz JSON objektuma
     */
    public void parseEvents(JSONObject indata) {
        try {
            // A missing or empty events array counts as failure, as does any exception caught
            // below.
            if (indata != null && indata.has("events") && indata.getJSONArray("events").length() > 0) {
                final DbQuery dbQuery = new DbQuery(Privania.getContext(), this);
                ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();

                MatchEventsContract.addEventOperations(indata.getJSONArray("events"), cpo);

                // Completion arrives in onBatchComplete, which queries the database again.
                dbQuery.applyBatch(900015, "com.privania.android", cpo);
            } else {
            	showError(R.string.error_unknown);
            }
        } catch (Exception ex) {
        	showError(R.string.error_unknown);
        }
    }

    @Override
    protected int getSavedPosition() {
        // Saved by saveState as cur_item; the value is -1 when no pager exists, and the base then
        // leaves the key out.
        int retVal = -1;
        if (pager != null) {
            retVal = pager.getCurrentItem();
        }

        return retVal;
    }

    /**
     * Data counts as complete only when all four ids and the status code are positive and the
     * status is non-empty; missing extras default to 0 or an empty string, so they fail this
     * check.
     */
    private boolean hasValidIds() {
        return (eventId > 0 && tournamentId > 0 && team1Id > 0 && team2Id > 0 && !TextUtils.isEmpty(status) && statusCode > 0);
    }

    /**
     * Only live matches get a timer, and the null check stops updateHeader from scheduling a
     * second one on each redraw.
     */
    private void startTimer() {
        if ("inprogress".equalsIgnoreCase(status) && refreshTimer == null) {
            refreshTimer = new Timer();
            // The first tick comes after 30 s and then every 30 s; ticks run on the timer's own
            // thread and are passed to the UI thread by RefreshTimerTask.
            refreshTimer.scheduleAtFixedRate(new RefreshTimerTask(this), 30 * 1000, 30 * 1000); // Update both names and status every 30 secs for live games
        }

    }

    private void stopTimer() {
        if (refreshTimer != null) {
            // A cancelled Timer cannot schedule new tasks, so the field is cleared and startTimer
            // creates a fresh one.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Package-visible for RefreshRunnable; redraws names, scores, status and logos from the
     * current fields, then starts or stops the timer to match the status.
     */
    final void updateHeader() {
        if (!isDetached()) {
            View rootView = getRootView();
            TextView team1NameView = (TextView) rootView.findViewById(R.id.head_team_1_name);
            TextView team2NameView = (TextView) rootView.findViewById(R.id.head_team_2_name);
            ImageView team1LogoView = (ImageView) rootView.findViewById(R.id.head_team_1_logo);
            ImageView team2LogoView = (ImageView) rootView.findViewById(R.id.head_team_2_logo);

            team1NameView.setText(team1Name);
            team2NameView.setText(team2Name);

            updateScores();
            updateStatus();

            // Update logos!
            if (TextUtils.isEmpty(team1Logo)) {
                // An empty logo path is replaced with a default relative path before being made
                // absolute; the field itself changes, so saveState stores the default.
                team1Logo = "/i/logos/70.png";
            }

            imageLoader.displayImage(AppUtils.toAbsoluteUrl(team1Logo), team1LogoView, Privania.LOGO_OPTIONS);
            if (TextUtils.isEmpty(team2Logo)) {
                team2Logo = "/i/logos/70.png";
            }
            imageLoader.displayImage(AppUtils.toAbsoluteUrl(team2Logo), team2LogoView, Privania.LOGO_OPTIONS);

            // Handle persistent timer!
            if ("inprogress".equalsIgnoreCase(status)) {
                startTimer();
            } else {
                stopTimer();
            }
        }
    }

    private void updateScores() {
        if (!isDetached()) {
            View rootView = getRootView();
            TextView team1ResultView = (TextView) rootView.findViewById(R.id.head_team_1_result);
            TextView team2ResultView = (TextView) rootView.findViewById(R.id.head_team_2_result);
            // The separator may be absent from the layout, so each use of it is null-checked.
            View separator = rootView.findViewById(R.id.result_separator);

            // Status comparisons ignore case. Finished, in-progress and interrupted matches show
            // both scores and the separator; for example, status "InProgress" with scores "2" and
            // "1" displays 2 and 1.
            if ("finished".equalsIgnoreCase(status) || "inprogress".equalsIgnoreCase(status) || "interrupted".equalsIgnoreCase(status)) {
                team1ResultView.setVisibility(View.VISIBLE);
                team2ResultView.setVisibility(View.VISIBLE);
                if (separator != null) {
                    separator.setVisibility(View.VISIBLE);
                }

                team1ResultView.setText(team1Score);
                team2ResultView.setText(team2Score);
            } else if ("cancelled".equalsIgnoreCase(status) || "postponed".equalsIgnoreCase(status) || ("notstarted".equalsIgnoreCase(status) && statusCode == 5)) {
                // Törölt vagy halasztott mérkőzés: az eredmény rejtve, az elválasztó látszik.
                team1ResultView.setVisibility(View.INVISIBLE);
                team2ResultView.setVisibility(View.INVISIBLE);
                if (separator != null) {
                    separator.setVisibility(View.VISIBLE);
                }
            } else {
                // Egyéb állapotban minden rejtve marad.
                team1ResultView.setVisibility(View.INVISIBLE);
                team2ResultView.setVisibility(View.INVISIBLE);
                if (separator != null) {
                    separator.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void updateStatus() {
        if (!isDetached()) {
            View rootView = getRootView();
            TextView status_view = (TextView) rootView.findViewById(R.id.header_status);
            TextView timer_view = (TextView) rootView.findViewById(R.id.head_event_timer);

            // These are the same statuses that updateScores treats as having a result line. Any
            // other status shows the start date, plus elapsed-time text computed from the current
            // time and the start time.
            if ("finished".equalsIgnoreCase(status) || "interrupted".equalsIgnoreCase(status) || "postponed".equalsIgnoreCase(status) || "cancelled".equalsIgnoreCase(status)
                    || "inprogress".equalsIgnoreCase(status) || ("notstarted".equalsIgnoreCase(status) && statusCode == 5)) {
                status_view.setText(AppUtils.getMatchStatusText(status, statusCode, startTime, false, half1Started, half2Started, false));
                timer_view.setVisibility(View.GONE);

            } else {
                status_view.setText(AppUtils.formatDate(R.string.date_format_extrashort, startTime));
                timer_view.setVisibility(View.VISIBLE);
                timer_view.setText(AppUtils.formatElapsed(AppUtils.currentTimeSeconds(), startTime));
            }
        }
    }

    /**
     * Reacts only to this event's exact URI and only once the ids are valid; token 350000001 makes
     * onQueryComplete update just the header.
     */
    void onEventChanged(Uri what) {
        if (hasValidIds()) {
            if (MatchEventsContract.eventUriById(String.valueOf(eventId)).equals(what)) {
                new DbQuery(Privania.getContext(), this).query(350000001, MatchEventsContract.eventUriById(String.valueOf(eventId)), MatchEventsProjection.eventProjection, null, null, null);
            }
        }
    }

    /**
     * Builds the pager once. If the root lacks the details pager, the event layout is inflated
     * into the emptied content container and a new adapter is attached; a pager already in the
     * root keeps whatever adapter it has.
     */
    private void initPager() {
        if (pager == null) {
            if (!isDetached()) {

                View rootView = getRootView();
                boolean newPager = false;

                if (rootView.findViewById(R.id.details_pager) == null) {
                    ViewGroup grouper = getContentContainer();
                    LayoutInflater.from(context).inflate(R.layout.activity_helper_content_event, grouper, true);
                    newPager = true;
                }

                pager = (ViewPager) rootView.findViewById(R.id.details_pager);
                pageIndicator = (TitlePageIndicator) rootView.findViewById(R.id.details_pager_indicator);

                if (pager == null) {
                    throw new Resources.NotFoundException("Nincs meg az alap ViewPager [R.id.event_pager]");
                }

                if (pageIndicator == null) {
                    throw new Resources.NotFoundException("Nincs meg az alap ViewPagerIndicator [R.id.event_pager_indicator]");
                }

                // Set before the adapter is created, so the extras handed to GamePagerAdapter
                // already contain it.
                putBooleanExtra("secondary_toolbar", true);

                if (newPager) {
                    // The context must be a HostActivity here; the adapter receives the extras
                    // bundle and the current status.
                    final GamePagerAdapter finalPagerAdapter = new GamePagerAdapter(context, ((HostActivity)context).getSupportFragmentManager(), extras);
                    finalPagerAdapter.setStatus(status);

                    pageIndicator.setViewPager(pager);
                    pageIndicator.setAdapter(finalPagerAdapter);
                    pageIndicator.setOnPageChangeListener(new PageChangeListener(this));
                    // ViewPager keeps two pages on each side of the current one alive.
                    pager.setOffscreenPageLimit(2);
                }

                // Restores the page saved as cur_item; when the key is absent, -1 skips the call.
                if (getSavedItem() >= 0) {
                    pager.setCurrentItem(getSavedItem());
                }
            }
        }
    }
}
