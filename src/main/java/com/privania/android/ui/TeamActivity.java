/*
 * Shows one team as a three-page pager of news, finished events and upcoming events, each page a
 * list fragment built from the team id. onCreate reads the id and name from saved state or intent
 * extras, sets the title and calls setupPage, which binds TeamEventsAdapter to the pager and its
 * title indicator. The refresh menu item reloads only the page currently shown.
 */
package com.privania.android.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.actionbarsherlock.app.CustomSherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.fragment.EventsListByStatusFragment;
import com.privania.android.fragment.IReloadFramgentData;
import com.privania.android.fragment.NewsListFragment;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.TitleProvider;

/**
 * Displays a team, using a ViewPager to page its sections.
 */
public class TeamActivity extends PrivaniaActivity {
	// title of team
	private String mTeamName;
	private int mTeamId;

	/**
	 * class {@link TeamEventsAdapter}
	 */
	private TeamEventsAdapter mAdapter;

	/**
	 * class {@link ViewPager}
	 */
	private ViewPager mPager;

	/**
	 * class {@link TitlePageIndicator}
	 */
	private PageIndicator mIndicator;

	@Override
	protected String getAdsTrackingId() {
		return "team_events";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.team_onepane);
		setupLoading();
		setupAds();

		// Get the intent arguments
		Bundle arguments = 
			savedInstanceState != null 
				? savedInstanceState
				: getIntent().getExtras();

			if(arguments != null){
				// The name prefers o_name and falls back to p_name; onSaveInstanceState stores the
				// chosen name under p_name, so a restore still finds it through the fallback.
				mTeamId = arguments.getInt("pid" , -1);
				mTeamName = arguments.getString("o_name");
				if(TextUtils.isEmpty(mTeamName))
					mTeamName = arguments.getString("p_name");
			}

			if(!TextUtils.isEmpty( mTeamName ) ){
				getSupportActionBar().setTitle(mTeamName);
			}

			// setup the ViewPager
			setupPage();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the refresh action handled in onOptionsItemSelected.
		mRefresh = menu.add (0, 1, 10, R.string.default_label_refresh);
		mRefresh.setIcon (R.drawable.ab_ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = true;

		if (item.getItemId() == android.R.id.home){
			finish ();
		}else if(item.getItemId() == 1){
            	// Finds the visible page by the tag FragmentPagerAdapter gives it, built from the
            	// pager view id and the current position; a page that does not implement
            	// IReloadFramgentData is left as is.
            	Fragment f = this.getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.pager + ":"	//$NON-NLS-1$
							+ mPager.getCurrentItem());

        	if ( f instanceof IReloadFramgentData){
        		((IReloadFramgentData)f).reloadFragment();
        	}
		}else{
			status = super.onOptionsItemSelected(item);
		}
		return status;
	}	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);		
		outState.putInt("pid", mTeamId);		
		outState.putString("p_name", mTeamName);
	}	

	@Override
	protected void homeNavigation(){
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private final void setupPage(){

		// Create the adapter that will return a fragment for 
		// each of the three primary sections of the Fragment
		mAdapter = new TeamEventsAdapter(getSupportFragmentManager(), mTeamId);

		// Set up the ViewPager with the fragments adapter.
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		// Bind the title indicator to the adapter
		mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
	}

	/**
	 * Positions 0 to 2 map to news, finished and upcoming, and getItem and getPageTitle must keep
	 * this same order.
	 */
	class TeamEventsAdapter extends FragmentPagerAdapter implements TitleProvider   {

		private final int mTeamId;

		public TeamEventsAdapter(FragmentManager fm, int teamId) {
			super(fm);
			mTeamId = teamId;
		}

		@Override
		public Fragment getItem(int pos) {
			CustomSherlockListFragment fragment = null;

			Bundle args;
			switch (pos) {
			case 0:
				fragment = new NewsListFragment();
				args = new Bundle();
				// The news page is keyed by type 2, with the team id as the type id.
				args.putInt("news_type", 2);
				args.putInt("news_type_id", mTeamId);
				fragment.setArguments(args);
				break;

			case 2:			// upcoming
			case 1:			// finished
				fragment = new EventsListByStatusFragment();
				args = new Bundle();
				args.putInt("pid", mTeamId);
				// Both event pages use one fragment class and differ only in status_type: position
				// 2 gives notstarted and position 1 gives finished.
				args.putString("status_type", 
						pos == 2
						?	"notstarted" : "finished");
				fragment.setArguments(args);
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the cases in getItem, which returns null for any other position.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions outside 0 to 2 keep the literal Error title.
			CharSequence text = "Error";
			Resources res = Application.getAppContext().getResources();
			switch (position) {
			case 1:
				text = res.getString(R.string.game_finishedgames);
				break;
			case 2:
				text = res.getString(R.string.game_upcoming);
				break;
			case 0:
				text = res.getString(R.string.label_news);
				break;
			}
			return text;
		}

		@Override
		public String getTitle(int position) {
			return ( (getPageTitle(position)).toString() );
		}

	}
}
