/*
 * Shows events in a ViewPager with one page per day, either for all events or for one tournament
 * chosen through the tournament_events, sp_tid and tournament_name extras. onCreate reads those
 * values from the saved state or the launching intent, and setupPage then builds the navigation,
 * the adapter and the pager, opening on page 180, which dateSelected treats as today. Menu actions
 * and updateService funnel into reloadFragment, which reloads the current page and its two
 * neighbours. onResume closes the screen when the session is not authenticated, and rebuilds it
 * when setupPage ran more than an hour earlier, using the ebd_created preference written there.
 */
package com.privania.android.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.mopub.common.util.Views;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.PrivaniaSession;
import com.privania.android.adapter.EventsListByDateAdapter;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.ApiLoaderListener;
import com.privania.android.api.entities.UserConfig;
import com.privania.android.api.network.Request;
import com.privania.android.broadcast.receivers.WidgetProvider;
import com.privania.android.fragment.DatePickerFragment;
import com.privania.android.fragment.EventsListByDateFragment;
import com.privania.android.livescore.ScheduleHelper;
import com.privania.android.services.PrivaniaUpdateService;
import com.privania.android.ui.helpers.MainNavigation;
import com.privania.android.util.Helpers;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public abstract class EventsBaseByDateActivity extends PrivaniaActivity {

    EventsListByDateAdapter mAdapter;
    /**
     * Pager and indicator are assigned in setupPage; dateSelected and reloadFragment read the
     * pager's current item, so they rely on setupPage having run.
     */
    ViewPager               mPager;
    PageIndicator           mIndicator;

    /**
     * True when the screen lists a single tournament's events; it skips the user-wide setup in
     * onCreate and the ads-removal query, enables up navigation, and makes showTeams pass the
     * tournament along.
     */
    protected boolean       mTournamentEvents = false;
    /**
     * Stays -1 when no tournament id was supplied.
     */
    protected int           mPrivaniaTournamentId = -1;
    protected String        mTournamentName;

    /**
     * Set by initGooglePlus when the +1 container is shown; while it is true, onCreate skips
     * setupAds.
     */
    boolean                 mPlusOneVisible = false;
    /**
     * Offset of the default time zone from UTC in milliseconds, including daylight saving, taken
     * in onCreate just before setupPage runs.
     */
    private int             mTimezoneOffset;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupLoading();

		Bundle arguments;
		// Saved state wins over the intent, so a recreated activity keeps the tournament scope
		// written by onSaveInstanceState; both use the same keys and defaults.
		if (savedInstanceState != null) {
			arguments = savedInstanceState;
		} else {
			arguments = getIntent().getExtras();
		}
		if (arguments != null) {
			mTournamentEvents = arguments.getBoolean("tournament_events", false);
			mPrivaniaTournamentId = arguments.getInt("sp_tid", -1);
			mTournamentName = arguments.getString("tournament_name");
		}

		// Only the general, non-tournament screen registers itself with Application, counts an app
		// open and starts the install tracking timer.
		if (!mTournamentEvents) {
			Application.setUserEventsActivity(this);
			incOpens();
            
            // Start ScheduleHelper
            ScheduleHelper.startTrackInstallTimer(Application.getAppContext());
		}

		if (!mPlusOneVisible)
            setupAds();
        
		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		mTimezoneOffset = tz.getOffset(now.getTime());

		setupPage(arguments);

		// Display or hide up navigation for tournament events.
		homeNavigation();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Ids added here are the ones onOptionsItemSelected dispatches on: 18 opens the date
        // picker, 1 reloads the pages, and 7 and 8 open the find screens. The filter entries 171
        // to 173 and notifications item 11 have no branch here and fall through to the superclass.
        MenuItem itemDate = menu.add(0, 18, 1, R.string.date_picker_dialog_title);
        itemDate.setIcon(R.drawable.ab_ic_collections_datepicker).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        SubMenu filterSubMenu = menu.addSubMenu(0, 17, 2, R.string.games_filter);
        filterSubMenu.add(0, 171, 1, R.string.games_filter_all);
        filterSubMenu.add(0, 172, 2, R.string.games_filter_live);
        filterSubMenu.add(0, 173, 3, R.string.games_filter_important);
        MenuItem settItem = filterSubMenu.getItem();
        settItem.setIcon(R.drawable.ab_ic_settings);
        settItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        mRefresh = menu.add(0, 1, 10, R.string.default_label_refresh);
        mRefresh.setIcon(R.drawable.ab_ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(0, 11, 12, R.string.menu_notifications).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_NEVER);

        menu.add(0, 7, 13, R.string.menu_tournaments).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 8, 14, R.string.default_label_teams).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_NEVER);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning true marks the item as handled; an id without a branch goes to the superclass,
        // which decides the result.
        if (item.getItemId() == 5) {
            showUserTournaments();
        } else if (item.getItemId() == 4 || item.getItemId() == 9) {
            showTeams();
        } else if (item.getItemId() == 15) {
            // Consumed without action.
        } else if (item.getItemId() == 1) {
            reloadFragment();
        } else if (item.getItemId() == 7) {
            showFindTournaments();
        } else if (item.getItemId() == 8) {
            showFindTeams();
        } else if (item.getItemId() == 18) {
            // The dialog is shown under the tag datePicker; dateSelected, in the date picker
            // section below, moves the pager to the chosen day.
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "datePicker");
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys and defaults match those read in onCreate, so the tournament scope survives
        // recreation.
        outState.putInt("sp_tid", mPrivaniaTournamentId);
        outState.putBoolean("tournament_events", mTournamentEvents);
        outState.putString("tournament_name", mTournamentName);
    }

    @Override
    protected void queryAdsRemovePurchase() {
        // Tournament screens never query the ads-removal purchase.
        if (!mTournamentEvents)
            super.queryAdsRemovePurchase();
    }

	@Override
	protected int getContentView() {
		return R.layout.events_layout;
	}

    /**
     * G+
     */
    @Override
    protected void initGooglePlus() {

        // Once gplusdef is true, the +1 container is always removed.
        boolean plusOneOK = PrivaniaPreferences.getBoolean(this, "gplusdef", false);
        if (plusOneOK) {
            removePlusOneDefault();
        } else {
            // Show from the 20th open on, every 8th open.
            int openNum = PrivaniaPreferences.getInt(this, "open_num", 1);
            // Open counts 24, 32 and 40 pass; 20 fails because 20 % 8 is 4, and 16 fails the lower
            // bound. A missing container throws on setVisibility, the exception is swallowed, and
            // mPlusOneVisible stays false.
            if (openNum >= 20 && (openNum % 8) == 0) {
                try {
                    View v = findViewById(R.id.plus_one_container);
                    v.setVisibility(View.VISIBLE);
                    mPlusOneVisible = true;
                } catch (Exception e) {
                }
            } else {
                // G+ is not shown, remove the defaults.
                removePlusOneDefault();
            }
        }
        
        super.initGooglePlus();
    }

    /**
     * Remove Google Plus One.
     */
    public void removePlusOneDefault() {
        // Hides the container, drops its children and detaches it from its parent. It does nothing
        // when the view is absent, and any exception is ignored.
        try {
            View v = findViewById(R.id.plus_one_container);
            if (v != null) {
                v.setVisibility(View.GONE);
                ((ViewGroup) v).removeAllViews();
                Views.removeFromParent(v);
            }
        } catch (Exception e) {
        }
    }

    //
    // Date picker dialog handling.
    //

    public final void dateSelected(int year, int monthOfYear, int dayOfMonth) {
        // Both calendars are set to the start of their day, so the difference below is in whole
        // days.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        c.set(Calendar.HOUR, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // The division is rounded to the nearest whole day. Example: a date three days before today gives
        // diffDays 3 and page 177; two days after today gives -2 and page 182. Pages outside 0 to
        // 361 show the date_error toast instead.
        int diffDays = (int)Math.round((double)(today.getTimeInMillis() - c.getTimeInMillis())/DateUtils.DAY_IN_MILLIS);
        // Today is page 180.
        int selectedItem = 180 - diffDays;
        // Should be a valid date, otherwise warn.
        if (selectedItem >= 0 && selectedItem <= 361)
            mPager.setCurrentItem(selectedItem);
        else
            showToast(R.string.date_error, Toast.LENGTH_SHORT);
    }

    private final void setupPage(Bundle arguments) {

    	// Creation time in Unix seconds; onResume compares against it to rebuild the screen after
    	// an hour.
    	PrivaniaPreferences.setInt(this, "ebd_created", Helpers.getUnixTime());

    	if (!mTournamentEvents) {
    	}

        // In tournament mode the navigation list is narrowed to the current tournament before it
        // is built.
        MainNavigation navigation = new MainNavigation(this, 0);
        if (mTournamentEvents) {
        	navigation.setTournament(mTournamentName, mPrivaniaTournamentId);
        }
        navigation.setupNavigationList();
        
		// The adapter receives the same arguments bundle as onCreate, plus the current date and
		// mTimezoneOffset.
		mAdapter = new EventsListByDateAdapter(getSupportFragmentManager(), arguments, new Date(), mTimezoneOffset);
		
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // Page 180 is today; dateSelected counts days from this page.
        mPager.setCurrentItem(180);

        mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);  
    }


    @Override
    protected void onResume() {
        super.onResume();
        
        // An unauthenticated session closes the screen before any refresh happens.
        if (!PrivaniaSession.getInstance().isAuth()) {
        	finish();
        } else {
        	// Reload the activity when it was set up more than an hour ago.
        	int ebdCreated = PrivaniaPreferences.getInt(this, "ebd_created", -1);
    		int now = Helpers.getUnixTime();
            // Example: created at 1000 and resumed at 4601 gives 3601 seconds, which reloads. A
            // stored value of -1 or 0 never triggers a reload.
            if (ebdCreated > 0 && (now - ebdCreated) > 3600) {
            	reloadActivity();
            } else {
            	// Update users events.
            	if (!mActivityCreated) {
		            Intent intent = new Intent();
		            intent.setClass(this, PrivaniaUpdateService.class);
		            intent.putExtra("ufe_sync", 1);
		            intent.putExtra("ufte_sync", 1);
		            intent.putExtra("uft_sync", 1);
		            intent.putExtra("ue_filter", 2);
		            intent.putExtra("ue_update", 2);
		            startService(intent);
            	}

	            // Select the first navigation item.
	            getSupportActionBar().setSelectedNavigationItem(0);
            }
        }
    }

	@Override
    public void onStart() {
       super.onStart();
	}

    @Override
    protected void onStop() {
        super.onStop();
        
        try {
            // The widget refresh runs only on Honeycomb and later, and any failure is ignored so
            // that onStop always completes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                WidgetProvider.updateRemoteViews(Application.getAppContext());
           }
        } catch (Exception e){}
    }

    /*
     * Tracker google analytics for activity.
     */
    @Override
    protected String getAdsTrackingId() {
        return null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        try {
            // Dispatch pending analytics hits.
            GoogleAnalytics.getInstance(this).dispatchLocalHits();
        } catch (Exception e){}
    }

    /**
     * Neighbours are found by the pager fragment tag prefix plus the page position. At page 0 the
     * previous tag matches nothing and returns null, and null results are skipped. Any exception,
     * such as mPager not yet being set, is swallowed.
     */
    private final void reloadFragment() {
    	// Reload all three pages.
        try {
	    	EventsListByDateFragment  eventsListFragment = (EventsListByDateFragment)
	                getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":"+mPager.getCurrentItem());
            if (eventsListFragment != null)
                eventsListFragment.reloadFragment();
	    	eventsListFragment = (EventsListByDateFragment)
	                getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":"+(mPager.getCurrentItem()-1));
            if (eventsListFragment != null)
                eventsListFragment.reloadFragment();
	    	eventsListFragment = (EventsListByDateFragment)
	                getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":"+(mPager.getCurrentItem()+1));
            if (eventsListFragment != null)
                eventsListFragment.reloadFragment();
        } catch (Exception e){}
    }

    /**
     * Synchronized on the activity. The visibility is forwarded to refresh; when it is false, the
     * pages are reloaded if either filter_ue_cleanup or filter_ue_update is set.
     */
    public synchronized final void updateService(boolean visible) {
    	refresh(visible);
        if (!visible) {
            boolean filter = PrivaniaPreferences.getBoolean(this, "filter_ue_cleanup", false);
        	boolean update = PrivaniaPreferences.getBoolean(this, "filter_ue_update", false);
        	if (filter || update) {
                reloadFragment();
        	}
        }
    }

    public abstract void onEventSelected(Bundle arguments, boolean tracker);

    //
    // Onclick from ui.
    //

    public void findTeams(View v) {
        showFindTeams();
    }

    public void findTournaments(View v) {
        showFindTournaments();
    }

    /*
     * Show teams .
     */
    protected void showTeams() {
        // In tournament mode TeamsActivity receives the tournament id and name; otherwise no
        // extras are added.
        Intent intent = new Intent();
        intent.setClass(this, TeamsActivity.class);
        if (mTournamentEvents) {
        	intent.putExtra("sp_tid", mPrivaniaTournamentId);
            intent.putExtra("tournament_name", mTournamentName);
        }
        startActivity(intent);
    }

    protected abstract void showUserTournaments();

    @Override
    protected void homeNavigation() {
    	// This is only for tournament events.
    	if (mTournamentEvents) {
	        // Display up navigation.
            super.homeNavigation();
    	}
    }

    protected boolean isTournamentEvents() {
        return mTournamentEvents;
    }

    private void _setupNewsLanguage() {

        String oldLang = PrivaniaPreferences.getString(this, "user_lang", "xyz");
        String androidLang = getResources().getString(R.string.google_play_language);
        if (androidLang == null)
            androidLang = "en";
        final String currentLang = androidLang;

        if (!currentLang.equalsIgnoreCase(oldLang)) {
            // Should update language for user.
            ApiLoader apiLoader = new ApiLoader(getContentResolver(),
                    new ApiLoaderListener() {
                        @Override
                        public void onApiLoaderStatusChange(ApiLoader apiLoader,     ApiLoaderListener.Status status) {
                            if (status == ApiLoaderListener.Status.ERROR) {
                                // Reset the stored language so the update is retried.
                                PrivaniaPreferences.setString(EventsBaseByDateActivity.this,
                                        "user_lang", "xyz");
                            } else if(status == ApiLoaderListener.Status.READY) {
                                PrivaniaPreferences.setString(EventsBaseByDateActivity.this,
                                        "user_lang", currentLang);
                            }
                        }
                    });
            apiLoader.setId("user_lang_id");
            Map<String, String> params = new HashMap<String, String>();
            params.put("lg", currentLang);
            final Request apiReq = new Request(UserConfig.buildUri(),
                    UserConfig.getInstance(), params); 
            apiReq.setMethod("POST");
            apiLoader.setRequest(apiReq);
            apiLoader.execute();
        }
    }

}
