/*
 * Shows one sports event as a header (team names, logos, scores, status) above a pager of
 * fragments, reading the event row from a content provider and fetching it over the network when
 * it is missing. onCreate starts a query with token 350000000, and onQueryComplete copies the row
 * into fields and preferences. It then either builds the pager through showEventContent or, for
 * the refresh token 350000001, only redraws the header. A missing row triggers one Volley request;
 * handleEventsJson writes the result as a batch, and onBatchComplete queries again. While resumed,
 * a content observer and, for in-progress events, a 30-second timer keep the header current, and
 * scroll callbacks from the current page slide the toolbar, header and pager indicator.
 */
package com.privania.android.ui.activities.phone;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.ksoichiro.android.observablescrollview.n;
import com.github.ksoichiro.android.observablescrollview.q;
import com.github.ksoichiro.android.observablescrollview.r;
import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.db.events.MatchEventsProjection;
import com.privania.android.signing.SignatureType;
import com.privania.android.db.ContentCallback;
import com.privania.android.db.DataCallback;
import com.privania.android.db.DbQuery;
import com.privania.android.game.pager.FragmentStatePagerBase;
import com.privania.android.game.pager.GamePagerAdapter;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.ui.activities.HostActivity;
import com.privania.android.ui.fragments.system.NotificationListFragment;
import com.privania.android.ui.views.pager.PagerScrollCallback;
import com.privania.android.ui.views.pager.indicator.TitlePageIndicator;
import com.privania.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Esemény activity
 */
public class EventActivityPhone extends HostActivity implements Response.ErrorListener, Response.Listener, n, DataCallback, ContentCallback {

    /**
     * eventId comes from the "eid" value and the rest from the cursor in onQueryComplete; together
     * with status they decide isDataLoaded.
     */
    private int eventId, sportId,  participantId1, participantId2, statusCode;
    private String team1Name, team2Name, status,
            team1Logo, team2Logo, team1Score, team2Score;
    /**
     * startTime is read from int column 10 and, with the two period lengths, is passed to the
     * AppUtils formatting in updateStatus.
     */
    private int startTime, periodLengthA, periodLengthB;

    /**
     * Both are set only when a(...) receives firstScroll true, then reused as baselines for every
     * later scroll position until the next firstScroll.
     */
    private int scrollOffset, scrollOffsetLimit;

    private ContentResolver contentResolver;
    /**
     * Non-null exactly while the header refresh is scheduled; startLiveTimer creates it only when
     * null, so repeated starts never stack timers.
     */
    private Timer refreshTimer;
    /**
     * True between onResume and onPause; startLiveTimer checks it, so a status seen while paused
     * does not start the refresh.
     */
    private boolean resumed = false;

    /**
     * At most one header animation exists: animateHeaderTo cancels and detaches the previous one
     * before creating the next, and onDestroy does the same.
     */
    private ValueAnimator translationAnimator;

    /**
     * Set and cleared by the animator listener; a drag on the pager skips showHeader while an
     * animation is still running.
     */
    boolean animating = false;

    private ViewPager viewPager;
    TitlePageIndicator pagerIndicator;
    Toolbar toolbar;
    View headerContainer;

    /**
     * Set on the first drag of a swipe and cleared when a page is selected, so
     * updateAdjacentFragments runs once per swipe rather than on every drag event.
     */
    boolean pageScrolling = false;

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the activity; the
     * observer's onChange is delivered through it.
     */
    private final Handler handler = new Handler();
    private final ContentObserver contentObserver = new ContentObserver(handler) {
        @Override public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // requeryEvent does nothing until the data is loaded, so change notifications that
            // arrive before the first successful query are ignored.
            requeryEvent();
        }
    };


    /**
     * Hálózati kérés callback eljárása.
     * A kapott JSON választ továbbítja feldolgozásra.
     * @param response      JSON válasz
     */
    @Override public void onResponse(Object response) {
        // The cast expects the request to deliver a JSONObject; handleEventsJson turns a null or
        // malformed body into the error screen.
        handleEventsJson((JSONObject) response);
    }

    @Override
    protected int getLayoutResId() { return R.layout.activity_event_onepane; }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen tracking starts only on a fresh creation, not when the activity is recreated from
        // saved state.
        if ( savedInstanceState == null ) {
            Privania.getScreenTracker().startScreen(this, "Event");
        }

        Resources res = getResources();

        // The -1 default keeps isDataLoaded false, because it requires eventId > 0.
        eventId = getIntPref("eid", -1);

        contentResolver = getContentResolver();
        // These resource defaults stand until a cursor row supplies names; the current name is
        // also handed to getFirstNonEmptyString in onQueryComplete.
        team1Name = getStringPref("t1_p_name", res.getString(R.string.team_home_name_default));
        team2Name = getStringPref("t2_p_name", res.getString(R.string.team_visitor_name_default));

        ActionBar ab = getSupportActionBar();
        if ( ab != null ) {
            ab.setTitle(R.string.privania);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setIcon(null);
        }

        // queryEvent shows the progress screen and starts the first query; its result later
        // decides between the content and the error screen.
        if ( !isDataLoaded() ) {
            queryEvent();
        } else {
            showEventContent();
        }


        Privania.getActivityTracker().register(getTrackingKey());

        NotificationListFragment.deleteEventNotifications(eventId);

    }

    /**
     * eventId is saved under "eid", the same key onCreate reads with getIntPref.
     */
    @Override protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("eid", eventId);
    }

    @Override protected void onResume() {
        super.onResume();
        resumed = true;
        // Only after a successful load: restarts the live timer and requeries, so changes made
        // while paused appear at once.
        if ( isDataLoaded() ) {
            startLiveTimer();
            requeryEvent();
        }
        // notifyForDescendants is false, so only notifications for this exact event URI reach
        // contentObserver.
        contentResolver.registerContentObserver(MatchEventsContract.eventUriById(String.valueOf(eventId)), false, contentObserver);
    }

    @Override protected void onPause() {
        // Mirrors onResume: the timer is stopped and the observer unregistered, so no header
        // refresh runs while the activity is paused.
        super.onPause();
        resumed = false;
        stopLiveTimer();
        contentResolver.unregisterContentObserver(contentObserver);
    }

    @Override protected void onStop() {
        super.onStop();
        Privania.getScreenTracker().stopScreen(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        // The animator is cancelled and stripped of listeners so no late update callback moves the
        // toolbar or indicator after destruction.
        contentResolver = null;

        if ( translationAnimator != null ) {
            translationAnimator.cancel();
            translationAnimator.removeAllUpdateListeners();
            translationAnimator.removeAllListeners();
            translationAnimator = null;
        }

    }


    @Override public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // 350000000 comes from queryEvent and 350000001 from requeryEvent; both parse the row the
        // same way and differ only in the final step.
        if ( token == 350000000 || token == 350000001 ) {
            // Eseménytábla lekérdezése
            if ( cursor == null || cursor.isClosed() || cursor.getCount() != 1 ) {

                // fetchRequested allows one network fetch per activity instance: after the fetched
                // batch is stored, onBatchComplete queries again, and a still-missing row then
                // goes to showError instead of fetching again.
                if ( AppUtils.isNetworkAvailable(this) && !fetchRequested ) {
                    fetchRequested = true;
                    // The activity serves as both the response and the error listener, so the
                    // reply reaches onResponse or onErrorResponse.
                    PrivaniaApiRequest request = new PrivaniaApiRequest(
                            SignatureType.BASIC,
                            0,
                            MatchEventsContract.liveEventUriById(String.valueOf(eventId)),
                            this,
                            this);
                    Privania.getRequestQueue().add(request);
                } else {
                    showError(!AppUtils.isNetworkAvailable(this));
                }

            } else {
                // Columns are read by fixed index, so these numbers must match the column order of
                // MatchEventsProjection.eventProjection.
                cursor.moveToFirst();

                participantId1 = cursor.getInt(11);
                participantId2 = cursor.getInt(14);

                team1Name = AppUtils.getFirstNonEmptyString(cursor, 40, 38, team1Name);
                team2Name = AppUtils.getFirstNonEmptyString(cursor, 46, 44, team2Name);

                sportId = cursor.getInt(2);

                status = cursor.getString(8);
                statusCode = cursor.getInt(9);

                team1Logo = cursor.getString(43);
                team2Logo = cursor.getString(49);

                startTime = cursor.getInt(10);

                periodLengthA = cursor.getInt(24);
                periodLengthB = cursor.getInt(25);

                team1Score = cursor.getString(12);
                team2Score = cursor.getString(13);

                // The ids, column 36, status and names are stored under string keys through
                // putIntPref and putStringPref, alongside the fields.
                putIntPref("sp_tid", sportId);
                putIntPref("pid_1", participantId1);
                putIntPref("pid_2", participantId2);
                putIntPref("prop_livestats", cursor.getInt(36));
                putStringPref("status_type", status);

                putStringPref("t1_p_name", team1Name);
                putStringPref("t2_p_name", team2Name);
                // A single row can still fail isDataLoaded, for example with statusCode 0, and
                // then the error screen is shown. Otherwise the initial token builds the pager and
                // the refresh token only redraws the header, so the pager is not rebuilt on each
                // change.
                if ( isDataLoaded() ) {
                    if ( token == 350000000 ) {
                        showEventContent();
                    } else {
                        updateHeader();
                    }
                } else {
                    showError(false);
                }
            }
        }
    }

    /**
     * The token is ignored: any finished batch, here the one from handleEventsJson, leads to a new
     * initial query, which now finds the stored row or reports an error.
     */
    @Override public void onBatchComplete(int token, ContentProviderResult[] results) {
        queryEvent();
    }

    @Override public void onErrorResponse(VolleyError volleyError) {
        // Every Volley failure shows the generic error text, never the no-network text.
        showError(false);
    }

    /**
     * Guards the single network fetch in onQueryComplete; it is never reset.
     */
    private boolean fetchRequested = false;

    /**
     * Esemény JSON feldolgozás
     *
     * @param json Eseményeket tartalmazó JSONObject
     */
    public void handleEventsJson(JSONObject json) {
        try {
            // Requires a non-empty "events" array; a missing or empty array, or any exception
            // while building the batch, ends on the error screen.
            if ( json != null && json.has("events") && json.getJSONArray("events").length() > 0 ) {
                DbQuery queryHandler = new DbQuery(Privania.getAppContext(), this);

                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                JSONArray events = json.getJSONArray("events");

                // Events insert
                MatchEventsContract.addEventOperations(events, operations);
                
                
                // The batch result arrives in onBatchComplete, which reads the database again.
                queryHandler.applyBatch(900015, "com.privania.android", operations);

            } else {
                showError(false);
            }
        } catch (Exception e) {
            showError(false);
        }
    }

    /**
     * @return TRUE, ha az adatok betöltése megtörtént
     */
    private boolean isDataLoaded() {
        // Every id must be positive and status non-empty. Example: eventId 12, sportId 3,
        // participants 7 and 9, status "inprogress" but statusCode 0 gives false.
        return eventId > 0 &&
                sportId > 0 &&
                participantId1 > 0 &&
                participantId2 > 0 &&
                !TextUtils.isEmpty(status) &&
                statusCode > 0;
    }

    /**
     * Esemény lekérdezés indítása.
     */
    private void queryEvent() {
        // Shows only the progress screen until onQueryComplete swaps in the content or the error
        // screen.
        final View progressScreen = findViewById(R.id.progress_container);
        progressScreen.setVisibility(View.VISIBLE);
        findViewById(R.id.nocontent_container).setVisibility(View.GONE);
        findViewById(R.id.event_container).setVisibility(View.GONE);

        DbQuery queryHandler = new DbQuery(Privania.getAppContext(), this);
        queryHandler.query(350000000,
                MatchEventsContract.eventUriById(String.valueOf(eventId)),
                MatchEventsProjection.eventProjection,
                null, null, null);
    }

    /**
     * Used by the observer and onResume; it runs only after a successful load, and its token makes
     * onQueryComplete call updateHeader instead of rebuilding the pager.
     */
    final void requeryEvent() {
        if ( isDataLoaded() ) {
            DbQuery queryHandler = new DbQuery(Privania.getAppContext(), this);
            queryHandler.query(350000001,
                    MatchEventsContract.eventUriById(String.valueOf(eventId)),
                    MatchEventsProjection.eventProjection,
                    null, null, null);
        }
    }

    private void showEventContent() {
        findViewById(R.id.progress_container).setVisibility(View.GONE);
        findViewById(R.id.nocontent_container).setVisibility(View.GONE);
        findViewById(R.id.event_container).setVisibility(View.VISIBLE);

        View fakeToolbarOffset = findViewById(R.id.fake_toolbar_offset);
        if ( fakeToolbarOffset != null ) {
            fakeToolbarOffset.setVisibility(View.VISIBLE);
        }

        // Both views are required; if the layout lacks either, Resources.NotFoundException is
        // thrown.
        viewPager = (ViewPager) findViewById(R.id.event_pager);
        pagerIndicator = (TitlePageIndicator) findViewById(R.id.event_pager_indicator);

        if ( viewPager == null ) throw new Resources.NotFoundException("Nincs meg az alap ViewPager [R.id.event_pager]");
        if ( pagerIndicator == null ) throw new Resources.NotFoundException("Nincs meg az alap ViewPagerIndicator [R.id.event_pager_indicator]");

        toolbar = getToolbar();
        headerContainer = findViewById(R.id.event_header_container);

        // One-shot layout pass that removes itself. If the header is already scrolled fully out,
        // the toolbar animates to -(toolbar + indicator height). Otherwise the indicator sits
        // under the visible header part: height 300 and translation -100 put it at 200.
        pagerIndicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                int headerHeight = headerContainer.getHeight();
                float headerTranslationY = headerContainer.getTranslationY();

                if (headerTranslationY <= -headerHeight) {
                    // Fix scroll down
                    int targetHeight = -toolbar.getHeight() - pagerIndicator.getHeight();
                    animateHeaderToDefault(targetHeight);
                } else {
                    // Header is shown fully, from top: 0
                    toolbar.setTranslationY(0);
                    pagerIndicator.setTranslationY(headerHeight + headerTranslationY);
                }

                pagerIndicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Selecting a page moves the scroll callbacks to it; the first drag of a swipe shows the
        // header unless an animation is running and passes the header offset to the neighbouring
        // pages once.
        pagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageSelected(int position) {
                pageScrolling = false;
                updatePageFragments();
            }

            @Override public void onPageScrollStateChanged(int state) {
                if ( state == ViewPager.SCROLL_STATE_DRAGGING ) {
                    if ( !animating ) { showHeader(); }
                    if ( !pageScrolling ) {
                        pageScrolling = true;
                        updateAdjacentFragments();
                    }
                }
            }
        });

        // The adapter receives the current status; status is not pushed again on later requeries,
        // which only update the header.
        GamePagerAdapter adapt = new GamePagerAdapter(this, getSupportFragmentManager(), getExtras2());
        adapt.setStatus(status);

        pagerIndicator.setViewPager(viewPager);
        pagerIndicator.setAdapter(adapt);
        // With a limit of 2, up to two pages on each side stay alive, so getExistingFragment can
        // usually find the neighbours of the current page.
        viewPager.setOffscreenPageLimit(2);

        updateHeader();
        // updatePageFragments registers this activity as the scroll callback of the first visible
        // page.
        updatePageFragments();

    }



    /**
     * Called after each query and every 30 seconds by the timer; it redraws from the fields only,
     * so new data comes from requeries. Its final step starts or stops the timer by status, so
     * leaving "inprogress" ends the refresh.
     */
    final void updateHeader() {
        final TextView head_team_1_name = (TextView) findViewById(R.id.head_team_1_name);
        final TextView head_team_2_name = (TextView) findViewById(R.id.head_team_2_name);

        final ImageView head_team_1_logo = (ImageView) findViewById(R.id.head_team_1_logo);
        final ImageView head_team_2_logo = (ImageView) findViewById(R.id.head_team_2_logo);

        head_team_1_name.setText(team1Name);
        head_team_2_name.setText(team2Name);

        updateScores();
        updateStatus();

        // An empty logo is replaced by a fixed relative path and stored back in the field, so
        // later refreshes reuse it.
        if ( TextUtils.isEmpty(team1Logo) ) {
            team1Logo = "/i/logos/70.png";
        }
        imageLoader.displayImage(AppUtils.toAbsoluteUrl(team1Logo), head_team_1_logo, Privania.imageOptions);


        if ( TextUtils.isEmpty(team2Logo) ) {
            team2Logo = "/i/logos/70.png";
        }
        imageLoader.displayImage(AppUtils.toAbsoluteUrl(team2Logo), head_team_2_logo, Privania.imageOptions);

        if ( "inprogress".equalsIgnoreCase(status) ) {
            startLiveTimer();
        } else {
            stopLiveTimer();
        }
    }

    private void startLiveTimer() {
        // Both conditions are needed, and a timer is created only when none exists, so calls from
        // every updateHeader keep a single timer.
        if ( resumed && "inprogress".equalsIgnoreCase(status) ) {
            if ( refreshTimer == null ) {
                refreshTimer = new Timer();
                // The first run comes after 30 s and then every 30 s; TimerTask runs on the
                // timer's own thread, so the view work is posted with runOnUiThread.
                refreshTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateHeader();
                            }
                        });
                    }
                }, 30000L, 30000L);
            }
        }
    }

    private void stopLiveTimer() {
        if ( refreshTimer != null ) {
            // The field is cleared after cancel because a cancelled Timer cannot be rescheduled;
            // startLiveTimer then builds a new one.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void updateScores() {
        final TextView head_team_1_result = (TextView) findViewById(R.id.head_team_1_result);
        final TextView head_team_2_result = (TextView) findViewById(R.id.head_team_2_result);
        final View head_result_sep12 = findViewById(R.id.result_separator);

        // Scores are visible for finished, inprogress and interrupted. Cancelled, postponed, and
        // notstarted with statusCode 5 hide the scores but keep the separator; every other status
        // hides all three. INVISIBLE keeps their layout space.
        if ( "finished".equalsIgnoreCase(status) ||
                "inprogress".equalsIgnoreCase(status) ||
                "interrupted".equalsIgnoreCase(status) ) {

            head_team_1_result.setVisibility(View.VISIBLE);
            head_team_2_result.setVisibility(View.VISIBLE);
            if ( head_result_sep12 != null ) {
                head_result_sep12.setVisibility(View.VISIBLE);
            }

            head_team_1_result.setText(team1Score);
            head_team_2_result.setText(team2Score);

        } else if ( "cancelled".equalsIgnoreCase(status) ||
                "postponed".equalsIgnoreCase(status) ||
                ( "notstarted".equalsIgnoreCase(status) && statusCode == 5 ) ) {

            head_team_1_result.setVisibility(View.INVISIBLE);
            head_team_1_result.setText("0");

            head_team_2_result.setVisibility(View.INVISIBLE);
            head_team_2_result.setText("0");

            if ( head_result_sep12 != null ) {
                head_result_sep12.setVisibility(View.VISIBLE);
            }

        } else {

            head_team_1_result.setVisibility(View.INVISIBLE);
            head_team_1_result.setText("0");

            head_team_2_result.setVisibility(View.INVISIBLE);
            head_team_2_result.setText("0");

            if ( head_result_sep12 != null ) {
                head_result_sep12.setVisibility(View.INVISIBLE);
            }

        }
    }


    private void updateStatus() {
        final TextView header_status = (TextView) findViewById(R.id.header_status);
        final TextView head_event_timer = (TextView) findViewById(R.id.head_event_timer);

        // The same statuses that show scores or a separator get the text from getMatchStatusText.
        // Otherwise, for example "notstarted" with statusCode 1, the header shows the short date
        // and the timer view shows the start time.
        if ( "finished".equalsIgnoreCase(status) ||
                "interrupted".equalsIgnoreCase(status) ||
                "postponed".equalsIgnoreCase(status) ||
                "cancelled".equalsIgnoreCase(status) ||
                "inprogress".equalsIgnoreCase(status) ||
                ( "notstarted".equalsIgnoreCase(status) && statusCode == 5 ) ) {

            header_status.setText(AppUtils.getMatchStatusText(status, statusCode, startTime, false, periodLengthA, periodLengthB, false));
            head_event_timer.setVisibility(View.GONE);

        } else {
            header_status.setText(AppUtils.formatDate(R.string.date_format_extrashort, startTime));
            head_event_timer.setVisibility(View.VISIBLE);
            head_event_timer.setText(AppUtils.formatDate(AppUtils.getTimeFormatResId(), startTime));
        }
    }

    private void showError(boolean noNetwork) {
        findViewById(R.id.progress_container).setVisibility(View.GONE);
        findViewById(R.id.event_container).setVisibility(View.GONE);
        findViewById(R.id.nocontent_container).setVisibility(View.VISIBLE);
        // Only the no-network case also shows a message besides the text on the empty screen.
        if ( noNetwork ) {
            ((TextView) findViewById(R.id.nocontent_text)).setText(R.string.error_nonet);
            showMessage(getString(R.string.error_nonet));
        } else {
            ((TextView) findViewById(R.id.nocontent_text)).setText(R.string.error_unknown);
        }
    }

    /**
     * Receives scroll positions from the current page, which updatePageFragments registers. On
     * firstScroll it picks baselines from where the header sits: hidden past the indicator, partly
     * hidden past the toolbar, or fully shown. Then toolbar, indicator and header translations are
     * derived from scrollY.
     */
    @Override public void a(int scrollY, boolean firstScroll, boolean dragging) {
        if ( translationAnimator != null ) { }
        int headerHeight = headerContainer.getHeight();
        int toolbarHeight = toolbar.getHeight();
        int pagerIndicatorHeight = pagerIndicator.getHeight();

        float headerTranslationY = headerContainer.getTranslationY();

        if ( firstScroll ) {

            if ( headerTranslationY < -(headerContainer.getHeight() + pagerIndicatorHeight) ) {
                // Header is hidden full
                if ( isToolbarAtTop() ) {
                    // In the fully shown case, a header of 300 and a toolbar of 56 give
                    // scrollOffset 244 and scrollOffsetLimit 300.
                    scrollOffset = scrollY;
                    scrollOffsetLimit = scrollY + toolbarHeight;
                } else {
                    scrollOffset = scrollY - toolbarHeight - pagerIndicatorHeight;
                    scrollOffsetLimit = scrollY - pagerIndicatorHeight;
                }
            } else if ( headerTranslationY < - (headerContainer.getHeight() - toolbarHeight) ) {
                // Header visible but toolbar is hidden (animated or hidden from touch)
                scrollOffset = scrollY;
                scrollOffsetLimit = scrollY + toolbarHeight;
            } else {
                // Header is shown fully, from top: 0
                scrollOffset = headerHeight - toolbarHeight;
                scrollOffsetLimit = headerHeight;
            }

        }

        // Toolbar visibility calc
        float translateToolbarY = r.a(-(scrollY - scrollOffset), -toolbarHeight - pagerIndicatorHeight, 0);
        toolbar.setTranslationY(translateToolbarY);

        // Pager indicator visibility calc
        if ( headerTranslationY < - (headerContainer.getHeight() - toolbarHeight) ) {
            float translationY1 = r.a(-(scrollY - scrollOffsetLimit), -pagerIndicatorHeight, toolbarHeight);
            pagerIndicator.setTranslationY(translationY1);
        } else {
            // While the header still covers the toolbar area, the indicator follows its bottom
            // edge: header 300 and scrollY 100 give min(200, 300) = 200.
            pagerIndicator.setTranslationY(Math.min(headerHeight + -scrollY, headerContainer.getHeight()));
        }

        // headerTranslationY calc
        headerContainer.setTranslationY(Math.min(-scrollY, 0));
    }

    @Override public void a() { }

    @Override public void a(q scrollState) {
        // When a scroll finishes with the header hidden past the indicator, scrolling up hides the
        // toolbar unless it is already collapsed, and scrolling down shows it unless it is at the
        // top; in every other position the header is shown.
        if ( scrollState == q.FINISHED_DOWN || scrollState == q.FINISHED_UP ) {
            if ( headerContainer.getTranslationY() < -(headerContainer.getHeight() + pagerIndicator.getHeight()) ) {
                // Header will hidden full (saved)
                if ( scrollState == q.FINISHED_UP ) {
                    if ( !isHeaderCollapsed() ) {
                        hideHeader();
                    }
                } else {
                    if ( !isToolbarAtTop() ) {
                        showHeader();
                    }
                }

            } else {
                // Show or keep header
                showHeader();
            }
        }
    }

    /**
     * Neighbouring pages get how far the header is scrolled out, capped at header minus toolbar
     * height: header 300, toolbar 56, translation -100 gives 100, and -280 gives 244.
     */
    final void updateAdjacentFragments() {
        final float headerVisibleHeight;
        if ( headerContainer.getTranslationY() < -(headerContainer.getHeight() - toolbar.getHeight()) ) {
            headerVisibleHeight = headerContainer.getHeight() - toolbar.getHeight();
        } else {
            headerVisibleHeight = -headerContainer.getTranslationY();
        }

        final int currentItemPos = viewPager.getCurrentItem();
        final int itemCount = viewPager.getAdapter().getCount();
        final FragmentStatePagerBase adapt = (FragmentStatePagerBase) viewPager.getAdapter();

        // Transmit for next adapt
        if ( currentItemPos < itemCount - 1 ) {
            // Only pages that already exist are updated, and each page is cast to
            // PagerScrollCallback.
            PagerScrollCallback next = (PagerScrollCallback) adapt.getExistingFragment(viewPager, currentItemPos + 1);
            if ( next != null ) { next.setHeaderOffset(headerVisibleHeight); }
        }

        // Transmit for previous adapt
        if ( currentItemPos > 0 ) {
            PagerScrollCallback previous = (PagerScrollCallback) adapt.getExistingFragment(viewPager, currentItemPos - 1);
            if ( previous != null ) { previous.setHeaderOffset(headerVisibleHeight); }
        }
    }



    /**
     * Neighbours get null callbacks and the current page gets this activity, so only the visible
     * page drives a(...).
     */
    final void updatePageFragments() {
        final int currentItemPos = viewPager.getCurrentItem();
        final int itemCount = viewPager.getAdapter().getCount();
        final FragmentStatePagerBase adapt = (FragmentStatePagerBase) viewPager.getAdapter();
        PagerScrollCallback fragment;

        // Update for next adapt
        if ( currentItemPos < itemCount - 1 ) {
            fragment = (PagerScrollCallback) adapt.getExistingFragment(viewPager, currentItemPos + 1);
            if ( fragment != null ) { fragment.setScrollCallbacks(null); }
        }

        // Update for previous adapt
        if ( currentItemPos > 0 ) {
            fragment = (PagerScrollCallback) adapt.getExistingFragment(viewPager, currentItemPos - 1);
            if ( fragment != null ) { fragment.setScrollCallbacks(null); }
        }

        // Update for current adapt
        fragment = (PagerScrollCallback) adapt.getExistingFragment(viewPager, currentItemPos);
        if ( fragment != null ) { fragment.setScrollCallbacks(this); }
    }

    /**
     * Exact float comparison: this holds when the toolbar has reached translation 0 exactly, the
     * end value of showHeader.
     */
    private boolean isToolbarAtTop() {
        return toolbar.getTranslationY() == 0f;
    }

    private boolean isHeaderCollapsed() {
        // True only when the toolbar sits exactly at the end value that hideHeader animates to.
        return toolbar.getTranslationY() == -toolbar.getHeight() - pagerIndicator.getHeight();
    }

    final void showHeader() {
        animateHeaderToDefault(0f);
    }

    private void hideHeader() {
        animateHeaderToDefault(-toolbar.getHeight() - pagerIndicator.getHeight());
    }

    private void animateHeaderToDefault(float to) {
        animateHeaderTo(to, 200);
    }

    /**
     * Does nothing if the toolbar is already at the target. Each frame moves the toolbar and keeps
     * the indicator one toolbar height below it; callers use a 200 ms duration.
     */
    private void animateHeaderTo(float to, int duration) {
        if ( (toolbar.getTranslationY() != to) ) {
            if ( translationAnimator != null ) {
                translationAnimator.cancel();
                translationAnimator.removeAllUpdateListeners();
                translationAnimator.removeAllListeners();
                translationAnimator = null;
            }
            translationAnimator = ValueAnimator.ofFloat(toolbar.getTranslationY(), to).setDuration(duration);
            translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator animation) {
                    float y = (Float) animation.getAnimatedValue();
                    toolbar.setTranslationY(y);
                    pagerIndicator.setTranslationY(y + toolbar.getHeight());
                }
            });
            translationAnimator.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {
                    // Cancel also clears the flag, so a replaced animation never leaves animating
                    // stuck at true.
                    animating = true;
                }
                @Override public void onAnimationEnd(Animator animation) {
                    animating = false;
                }
                @Override public void onAnimationCancel(Animator animation) {
                    animating = false;
                }
                @Override public void onAnimationRepeat(Animator animation) { }
            });
            translationAnimator.start();
        }
    }

}
