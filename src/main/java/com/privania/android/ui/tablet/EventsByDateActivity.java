/*
 * Drives the event detail area of a dual-pane screen, or, on a single-pane layout, finishes itself
 * and starts the phone screen with the tournament id and name. Selections reach onEventSelected
 * and then loadEvent. loadEvent switches the detail area between error and content. When the id
 * changes, it stores it in mLastEventId and broadcasts it with LocalBroadcastManager. mLastEventId
 * and mEventLoadedAutomatically are written in onSaveInstanceState and read back in onCreate,
 * which also builds the tabbed profile pager.
 */
package com.privania.android.ui.tablet;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.fragment.EventProfileIncidents;
import com.privania.android.fragment.EventProfileLineups;
import com.privania.android.fragment.EventProfileStandings;
import com.privania.android.fragment.EventProfileStats;
import com.privania.android.fragment.EventProfileTopscorers;
import com.privania.android.fragment.EventProfileVideos;
import com.privania.android.ui.EventsBaseByDateActivity;
import com.privania.android.ui.TournamentsActivity;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.TitleProvider;

public class EventsByDateActivity extends EventsBaseByDateActivity 
{
	/**
	 * Bundle key for mEventLoadedAutomatically, read from saved state or launch extras.
	 */
	public static final String PARAM_EVENT_LOADED = "eventLoaded";

	public static final String PARAM_LAST_EVENT_ID = "lastEventId";

	public static final String PARAM_AUTOSELECTION = "autoselection";

	/**
	 * Launch extra; when true, onCreate also loads the event id given under "eid".
	 */
	public static final String PARAM_APP_LINK = "applink";
	
	/**
	 * Set once the first automatic selection has been applied, so later automatic selections are
	 * ignored while user selections still load; kept across recreation.
	 */
	private boolean mEventLoadedAutomatically = false;

	/**
	 * Id of the shown event; -1 means none, and loadEvent stores negative ids too, so
	 * getSelectedEventId can return a negative value.
	 */
	private int mLastEventId = -1;
	
	private PageIndicator mEventProfileIndicator;
	private ViewPager mEventProfilePager;
	private EventProfilePagerAdapter mEventProfilePagerAdapter;
	
	@Override
	public void onEventSelected(Bundle eventDatas, boolean autoselection)
	{
		// Automatic selections load only the first time: two autoselections with ids 7 then 9
		// leave event 7 shown, whereas a user selection of 9 always reaches loadEvent.
		if (autoselection)
		{
			if (!mEventLoadedAutomatically)
			{
				mEventLoadedAutomatically = true;
				loadEvent(
						eventDatas.getInt(
								"eid", -1));
			}
		}
		else
		{
			loadEvent(eventDatas.getInt("eid", -1));
		}
	}

	public int getSelectedEventId()
	{
		return mLastEventId;
	}
	
	@Override
	public void showUserTournaments()
	{
		Intent intent = new Intent();
		intent.setClass(this, TournamentsActivity.class);
		startActivity(intent);
	}
	
	@Override 
	protected String getAdsTrackingId()
	{
		return "events_tablet";
	}

	@Override
	protected float getAdsAvailableWidth()
	{
		
		// Ad width in dp is the screen width in dp minus the left pane. For example, 1280 px at
		// density 2.0 is 640 dp, and a left pane of 400 px from getDimension is 200 dp, which
		// leaves 440 dp.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = getResources().getDisplayMetrics().density;
		float dpWidth = dm.widthPixels / density;
		float leftpn_width = 
				getResources().getDimension(R.dimen.left_pane_width) / density;
		return dpWidth - leftpn_width;
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// On a single-pane layout the screen closes and hands over to the phone screen, passing
		// the tournament id and name; none of the pager or restore steps below run then.
		if(!isDualPane())
		{
			finish();
			Intent intent = new Intent(Application.getAppContext(), com.privania.android.ui.phone.EventsByDateActivity.class);
			intent.putExtra("sp_tid", mPrivaniaTournamentId);
			intent.putExtra("tournament_name", mTournamentName);
			startActivity(intent);
		}
		else
		{

			/*
			 * With dual pane we initialize the pager only here
			 */
			if(mEventProfilePagerAdapter==null)
			{
				mEventProfilePagerAdapter = new EventProfilePagerAdapter(getSupportFragmentManager());
				
				mEventProfilePager = (ViewPager)findViewById(R.id.eventProfilePager);
				mEventProfilePager.setAdapter(mEventProfilePagerAdapter);
				
				// Bound after the pager has its adapter, so the tab titles come from the adapter's
				// getTitle; the first tab starts selected.
				mEventProfileIndicator = ((TabPageIndicator)findViewById(R.id.eventProfileIndicator));
				mEventProfileIndicator.setViewPager(mEventProfilePager, 0);
			}
			
			// Starts in the loading state; loadEvent below replaces it with content or an error,
			// but with no bundle at all the loading state stays.
			showLoading();
			
			// Saved state wins over launch extras, so a recreated screen restores its own last
			// event rather than the one it was launched with.
			Bundle bundelle = (savedInstanceState != null)
					? savedInstanceState : getIntent().getExtras();

			if (bundelle != null)
			{
				mEventLoadedAutomatically = bundelle.getBoolean(PARAM_EVENT_LOADED, false);
				mLastEventId = bundelle.getInt(PARAM_LAST_EVENT_ID, -1);
				// mLastEventId was set just before, so loadEvent only switches the view to content
				// without broadcasting again; a missing id gives -1 and shows the game_select
				// message as an error.
				loadEvent(mLastEventId);
				
				// After an app-link launch, the event under "eid" loads and automatic loading is
				// marked done, so the list's first automatic selection does not replace it.
				if(bundelle.getBoolean(PARAM_APP_LINK, false))
				{
					mEventLoadedAutomatically = true;
					loadEvent(
							bundelle.getInt(
									"eid", -1));
				}
			}
		}
		
	}



	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(PARAM_LAST_EVENT_ID, mLastEventId);
		outState.putBoolean(PARAM_EVENT_LOADED, mEventLoadedAutomatically);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		// Share buttons are hidden when their app is not installed; if the layout lacks a button,
		// the exception from the missing view is ignored.
		if(!isFacebookInstalled())
		{		
			try
			{		
				findViewById(R.id.btnShareFacebook).setVisibility(View.GONE);				
			}catch(Exception ex){}
		}
		
		if(!isGooglePlusInstalled())
		{		
			try
			{		
				findViewById(R.id.btnShareGooglePlus).setVisibility(View.GONE);				
			}catch(Exception ex){}
		}
	}

	private void loadEvent(int eventId)
	{
		// Negative ids show the selection prompt as an error and are still stored, so any later
		// valid id counts as a change. Valid ids show content, and only a different id is stored
		// and broadcast: selecting 12 twice broadcasts once.
		if (eventId < 0)
		{
			showError(getResources().getString(R.string.game_select));
			mLastEventId = eventId;
		}
		else
		{
			showContent();

			if (eventId != mLastEventId)
			{
				mLastEventId = eventId;

				notifyEventSelectListener();
			}
		}
	}

	/**
	 * Notifies listeners when a new event was selected
	 */
	private final void notifyEventSelectListener()
	{
		// Sent only inside this app; receivers registered for this action string get the new id
		// under "eid".
		Intent intent = new Intent("com.privania.android.selectedEventChangedAction");
		intent.putExtra("eid", mLastEventId);
		
		//is selected automatically
		intent.putExtra(PARAM_AUTOSELECTION, true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void videoYoutube(View v)
	{
		try
		{
			// Opens a search with an empty query in one specific app; if no activity handles it,
			// startActivity throws and a toast reports the missing app.
			Intent intent = new Intent(Intent.ACTION_SEARCH);
			intent.setPackage("com.google.android.youtube");
			intent.putExtra("query", "");
			startActivity(intent);
		}
		catch(Exception ex)
		{
			showToast(R.string.error_noyoutube);
		}
	}
	
	public void shareFacebook(View view)
	{
		// The shared link is built from the id currently held in mLastEventId.
		String url = "http://sportsapp.example/events/"+getSelectedEventId();
		showFacebookShareDialog(url);
	}
	
	public void shareGooglePlus(View view)
	{
		String url = "http://sportsapp.example/events/"+getSelectedEventId();
		showInteractiveGooglePlusShareDialog("",url);
	}

	/**
	 * Switch to the loading screen
	 */
	private final void showLoading()
	{
		findViewById(R.id.eventDetailsInfoContainer)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.eventDetailsProgressContainer)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.eventDetailsErrorMessage).setVisibility(
				View.GONE);
		findViewById(R.id.eventDetailsContentContainer).setVisibility(
				View.GONE);
	}

	/**
	 * Switch to the content screen
	 */
	private final void showContent()
	{
		// The info container holding the error is hidden, and the content container with the pager
		// is shown.
		findViewById(R.id.eventDetailsInfoContainer).setVisibility(
				View.GONE);
		findViewById(R.id.eventDetailsProgressContainer)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.eventDetailsErrorMessage).setVisibility(
				View.GONE);
		findViewById(R.id.eventDetailsContentContainer).setVisibility(
				View.VISIBLE);
	}

	/**
	 * Show an error messages
	 * 
	 * @param error
	 *            The message to be shown
	 */
	private final void showError(String error)
	{
		// The error text is set on the same view that showLoading and showContent hide.
		findViewById(R.id.eventDetailsInfoContainer)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.eventDetailsProgressContainer).setVisibility(
				View.GONE);

		TextView errorMsg = (TextView) findViewById(R.id.eventDetailsErrorMessage);
		errorMsg.setVisibility(View.VISIBLE);
		errorMsg.setText(error);

		findViewById(R.id.eventDetailsContentContainer).setVisibility(
				View.GONE);
	}
	
	class EventProfilePagerAdapter extends FragmentPagerAdapter implements TitleProvider 
	{
		/**
		 * Position constants shared by getPageTitle and getItem, so both map a position to the
		 * same tab.
		 */
		private final static int PAGE_COUNT   = 5, PAGE_IDX_DETAILS=0,PAGE_IDX_LINEUP=1,PAGE_IDX_STANDINGS=2,PAGE_IDX_STATS=3,PAGE_IDX_TOPSCORERS=4,PAGE_IDX_VIDEOS=5;

		public EventProfilePagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) 
		{
			Resources r = getResources();
			// Unknown positions get an empty title rather than null, so the toString call in
			// getTitle never meets null.
			return position == PAGE_IDX_DETAILS ? r.getString(R.string.label_game_details) 
					  : position == PAGE_IDX_LINEUP ? r.getString(R.string.game_lineup)
					  	: position == PAGE_IDX_STANDINGS ? r.getString(R.string.game_standings)
					  	: position == PAGE_IDX_STATS ? r.getString(R.string.game_statistics)
					  	: position == PAGE_IDX_TOPSCORERS ? r.getString(R.string.game_topscorers) 
					  	: position == PAGE_IDX_VIDEOS ? r.getString(R.string.game_videos) : "";
		}

		@Override
		public String getTitle(int position) 
		{
			return getPageTitle(position).toString();
		}

		@Override
		public Fragment getItem(int position)
		{
			// Each position gets a new fragment; FragmentPagerAdapter asks for one only when the
			// fragment manager holds none for that position. A constructor that throws falls
			// through to return null.
			switch (position)
			{
				case PAGE_IDX_DETAILS:  
					try
					{
						return new EventProfileIncidents();
					}catch(Exception ex){}
					break;
				case PAGE_IDX_LINEUP:
					try
					{
						return new EventProfileLineups();
					}catch(Exception ex){}
					break;
				case PAGE_IDX_STANDINGS:
					try
					{
						return new EventProfileStandings();
					}catch(Exception ex){}
					break;
				case PAGE_IDX_STATS:
					try
					{
						return new EventProfileStats();
					}catch(Exception ex){}
					break;
				case PAGE_IDX_TOPSCORERS:
					try
					{
						return new EventProfileTopscorers();
					}catch(Exception ex){}
					break;
				case PAGE_IDX_VIDEOS:
					try
					{
						return new EventProfileVideos();
					}catch(Exception ex){}
					break;
				
				default:
					return null;
			}
			return null;
		}

		@Override
		public int getCount() 
		{
			return PAGE_COUNT;
		}
		
	}
}
