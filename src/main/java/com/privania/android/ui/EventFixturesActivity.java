/*
 * Shows two pages of fixtures, one per team of an event, in a ViewPager with a title indicator.
 * onCreate takes the event id, team ids, names and tournament id from saved state or the intent.
 * If the ids are all positive it builds the pager at once; otherwise it queries the event
 * asynchronously, and onQueryComplete fills the team fields from the cursor before calling setup.
 * The options menu holds refresh and a standings submenu whose items are forwarded to both page
 * fragments as a reload value. onSaveInstanceState writes the same keys that onCreate reads.
 */
package com.privania.android.ui;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.api.entities.Events;
import com.privania.android.db.NotifyingAsyncQueryHandler;
import com.privania.android.fragment.FixturesFragment;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.TitleProvider;

/**
 * 
 * Event/Spiel
 * 
 * Spiele der Teams
 *
 */
public class EventFixturesActivity extends PrivaniaActivity
	 				               implements NotifyingAsyncQueryHandler.AsyncQueryListener
{
	/**
	 * Ids are -1 when the key is absent.
	 */
	private int mEid;
	private int mPid1,
	            mPid2;
	private String mPName1,
		           mPName2;
	
	// event tournament
	private int mPrivaniaTournamentId;
	
	// async query handler
	protected NotifyingAsyncQueryHandler mQueryHandler;
	
	private PageIndicator mTeamsIndicator;
    private ViewPager mTeamsPager;
    private TeamsPagerAdapter mTeamsPagerAdapter;
    
    /**
     * Kept so that every page fragment receives a copy of these extras.
     */
    private Bundle mArguments;
    
    
    @Override
	protected String getAdsTrackingId() {
		// tracking id for ads manager
		return "event_fixtures";
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_pager);
		
		// setup loading screen
		setupLoading();
		
		// setup ads
	    setupAds();	
	    
	    // parse intent information
	    mArguments = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState; 	
	    // Missing keys give -1 for ids and null for names; -1 fails the positivity check below.
	    if(mArguments != null)
	    {
	    	mEid = mArguments.getInt("eid", -1);
	    	
	    	mPid1 = mArguments.getInt("pid1", -1);
	    	mPid2 = mArguments.getInt("pid2", -1);
	    	
	    	mPName1 = mArguments.getString("p1_p_name");
		    mPName2 = mArguments.getString("p2_p_name");
		    
		    mPrivaniaTournamentId = mArguments.getInt("sp_tid", -1);
	    }
	    
	    // For example, eid 5, pid1 0 and pid2 7: pid1 is not positive, so the event is loaded
	    // before the pager is built.
	    if(mEid > 0 && mPid1 > 0 && mPid2 > 0){
	    	
	    	setup();
	    	
	    } else {
	    	
	    	// load event data
	        loadEventData();
	    }	
	}
    	
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{	
		
		// refresh(boolean) below shows this item with a progress view while refreshing and hides
		// it otherwise.
		mRefresh = menu.add(0, 1, 9, R.string.default_label_refresh);
		mRefresh.setIcon(R.drawable.ab_ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		
		// standings ranking tournament leagues filter
		SubMenu standings = menu.addSubMenu(0,
					                        17, 
					                        10, 
					                        R.string.game_standings);
		
		Resources resources = getResources();
		
	    // Ids 100 and 101 lie in the 100–200 range that onOptionsItemSelected forwards to both
	    // fixtures fragments.
	    standings.add(Menu.NONE,
	    		      100,
	    		      1,
	    		      resources.getString(R.string.standing_filter_total));
		standings.add(Menu.NONE,
					  101,
					  2,
					  resources.getString(R.string.fixtures_filter_home_away));
		
		// standings
		MenuItem standingsMenuItem = standings.getItem();
		standingsMenuItem.setIcon(R.drawable.ab_ic_settings);
		standingsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		
		// Calling super after populating the menu is necessary here to ensure that the
		// action bar helpers have a chance to handle this event.
        return super.onCreateOptionsMenu(menu);
	}
    	
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Home closes this activity rather than navigating to a parent.
		if(item.getItemId() == android.R.id.home)
		{
			finish();
		}
		else if(item.getItemId() >= 100 && item.getItemId() <= 200)
        {	
        	// If a page fragment does not exist yet, its lookup yields null and the exception is
        	// swallowed, so the method falls through to return false.
        	FragmentManager fm = getSupportFragmentManager();	
        	try {
        		
        		// FragmentPagerAdapter tags its fragments "android:switcher:<pager
        		// id>:<position>", so positions 0 and 1 find the home and away pages.
        		FixturesFragment fragment1 = (FixturesFragment) fm.findFragmentByTag("android:switcher:"+R.id.pager+":0");	
        		fragment1.reload(item.getItemId());	
        		
        		FixturesFragment fragment2 = (FixturesFragment) fm.findFragmentByTag("android:switcher:"+R.id.pager+":1");	
        		fragment2.reload(item.getItemId());	
        		
        		return true;
        		
        	} catch(Exception e) {}
        }
		else
		{
			return super.onOptionsItemSelected(item);
		}
		
		// Reached after home, and when the reload of the pages failed.
		return false;
	}
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onSaveInstanceState(android.os.Bundle)
     */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		// With valid ids saved, the restored activity skips the event query and builds the pager
		// directly.
		super.onSaveInstanceState(outState);
		
		// save intent extras
		outState.putInt("eid", mEid);
		outState.putInt("pid1", mPid1);
		outState.putInt("pid2", mPid2);
		outState.putString("p1_p_name", mPName1);
		outState.putString("p2_p_name", mPName2);
		
		// privania tournament id
		outState.putInt("sp_tid", mPrivaniaTournamentId);
	}
	
	@Override
	protected void homeNavigation() {
		ActionBar actionBar = getSupportActionBar();
		// set home button enabled
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public synchronized void refresh(boolean refresh)
    {	
    	// While refreshing, the item is shown with the progress view; afterwards it is hidden, not
    	// returned to its icon.
    	mRefreshing = refresh;
    	if(mRefresh != null)
    	{
    		if(refresh)
    		{
    			mRefresh.setVisible(true);
    			mRefresh.setActionView(mRefreshIndeterminateProgressView);
    			
    		}
    		else
    		{
    			mRefresh.setVisible(false);
    			mRefresh.setActionView(null);
    		}
    	}	
    }
    

    @Override
    protected void setupMopubInterstitial()
    {
    	
    }
    
    private void loadEventData()
    {
    	if(mQueryHandler == null)
    	{	
    	    // Created on first use; results come back to onQueryComplete on this activity.
    	    mQueryHandler = new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), this);
    	}
 
    	Events events = new Events();
    	// Queries the single event by mEid, using token 0 and the Events projection.
    	mQueryHandler.startQuery(0, 
                                 events.buildEventsUri(String.valueOf(mEid), false), 
                                 Events.EventsQuery.PROJECTION, 
                                 null, null, 
                                 "start_ts ASC");
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.privania.android.db.NotifyingAsyncQueryHandler.AsyncQueryListener#onQueryComplete(int, java.lang.Object, android.database.Cursor)
     */
    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor)
    {
    	// A null cursor leaves the pager unbuilt.
    	if(cursor != null)
    	{
    		if(!cursor.moveToFirst())
    		{
    			cursor.close();
    			return;
    		}
    		
    		// Column positions follow Events.EventsQuery.PROJECTION; columns 11 and 12 give the
    		// team ids for the two pages.
    		mPid1 = cursor.getInt(11);
    		mPid2 = cursor.getInt(12);
    		
    		// teams names
    		if(!TextUtils.isEmpty(cursor.getString(19)))
    		{
    			// Each name prefers one column and falls back to another when it is null or empty:
    			// 19 then 18 for the first team, 26 then 25 for the second.
    			mPName1 = cursor.getString(19);
    		}
    		else
    		{
    			mPName1 = cursor.getString(18);
    		}
    		if(!TextUtils.isEmpty(cursor.getString(26)))
    		{
    			mPName2 = cursor.getString(26);
    		}
    		else
    		{
    			mPName2 = cursor.getString(25);
    		}
    		
    		// event tournament
    		mPrivaniaTournamentId = cursor.getInt(38);
    		cursor.close();
    		
    		setup();
    	}
    }
    
    /*
     * Setup event
     */
    private void setup()
    {
        getSupportActionBar().setTitle(R.string.game_previous);
     
        // The adapter receives the current field values; changing the activity fields later does
        // not reach it.
        mTeamsPagerAdapter = new TeamsPagerAdapter(getSupportFragmentManager(), mPid1, mPName1, mPid2, mPName2, mPrivaniaTournamentId, mArguments);
        
        mTeamsPager = (ViewPager) findViewById(R.id.pager);
        mTeamsPager.setAdapter(mTeamsPagerAdapter);
        
        // The layout's indicator view must be a TitlePageIndicator, or this cast throws.
        mTeamsIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
        mTeamsIndicator.setViewPager(mTeamsPager);
    }
    
    
    /*
     * Teams Pager
     */
    class TeamsPagerAdapter 
    	extends FragmentPagerAdapter
    	implements TitleProvider 
    {
    	/**
    	 * These final copies hide the activity's fields of the same names inside the adapter.
    	 */
    	private final int mPid1;
    	private final int mPid2;
    	private final String mPName1;
    	private final String mPName2;
    	
    	// privania tournmaent id
    	private final int mPrivaniaTournamentId;
    	
    	private final Bundle mArguments;
    	
    	/**
    	 * Constructor
    	 * 
    	 * 
    	 * @param fm
    	 * @param pid1
    	 * @param pName1
    	 * @param pid2
    	 * @param pName2
    	 * @param privaniaTournamentId
    	 * @param arguments
    	 */
    	public TeamsPagerAdapter(FragmentManager fm, 
    			                 int pid1, String pName1, 
    			                 int pid2, String pName2,
    			                 int privaniaTournamentId,
    			                 Bundle arguments)
    	{
    		super(fm);
    		
    		mArguments = arguments;
    		mPid1 = pid1;
    		mPid2 = pid2;
    		mPName1 = pName1;
    		mPName2 = pName2;
    		// privania tournament id
    		mPrivaniaTournamentId = privaniaTournamentId;
    	}

    	@Override
		public Fragment getItem(int position) 
		{
    		FixturesFragment fragment = null;
    		try
    		{
    			fragment = new FixturesFragment();
    			
    			Bundle args = null;
    		    
    			// Each page gets its own copy of the activity's extras, so adding pid and team_hv
    			// leaves the shared bundle and the other page untouched.
    			if(mArguments != null && mArguments.size() > 0)
    			{
    				args = new Bundle(mArguments);
    			}
    			else
    			{
    				args = new Bundle();
    			}
    			
    			// Position 0 gets the first team with team_hv 1, and position 1 the second team
    			// with team_hv 2; getCount limits positions to these two.
    			if(position == 0)
    			{
    				// home team
    				args.putInt("pid", mPid1);
    				args.putInt("team_hv", 1);
    			}
    			else if(position == 1)
    			{
    				// away team
    				args.putInt("pid", mPid2);
    				args.putInt("team_hv", 2);
    			}
    			
    			// privania tournmanet id
    			args.putInt("sp_tid", mPrivaniaTournamentId);
    			
    			fragment.setArguments(args);
    		}
    		catch (Exception ex)
    		{
    			// Any failure while building the page returns null.
    			fragment = null;
    		}
    	
		    return fragment;
		}

    	
		@Override
		public int getCount() 
		{	
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) 
		{
			// Position 0 gives the first team name, 1 the second, and any other position an empty
			// string; names can be null if they were never set.
			return position == 0 ? mPName1
                                 : position == 1 ? mPName2: "";
		}

		@Override
		public String getTitle(int position) 
		{	
			// Implements TitleProvider for the indicator by converting the pager title to a
			// String.
			return getPageTitle(position).toString();
		}
    }
}
