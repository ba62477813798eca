/*
 * Shows a tournament's standings, either as one standings fragment or as a titled pager with one
 * fragment per stage, depending on the standings metadata. onCreate restores the tournament id,
 * name and multi-stage flag from saved state or intent extras, then calls setup. setup reads the
 * metadata from PrivaniaCache; on a miss it starts an ApiLoader whose response handler writes the
 * metadata under the same cache key. When the loader reports READY, the cache is read again
 * without downloading and createPageLayout builds the view; errors and a missing id show an empty
 * notice. Filter menu choices are kept in mFilter and mLast and pushed to every live standings
 * fragment.
 */
package com.privania.android.ui;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.PrivaniaCache;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.ApiLoaderListener;
import com.privania.android.api.entities.TournamentStandings;
import com.privania.android.api.network.Request;
import com.privania.android.fragment.StandingsFragment;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.TitleProvider;

public class StandingsActivity extends PrivaniaActivity implements ApiLoaderListener{
	private static final String NAME_FILTERS = "filters";
	private static final String NAME_STAGES = "stages";
	private static final String NAME_TS_ID = "ts_id";
	private static final String STANDING_FRAGMENT_TAG = "standing";
	
	private static final String PARAM_MULTI_STAGES = "multi_stages";
	private static final String NAME_NAME = "name";
	
	/**
	 * Values at or below zero make setup show the empty notice instead of loading metadata.
	 */
	private int mPrivaniaTournamentId = -1;
	private int mTournamentStageId = -1;
	private String mTournamentName = null;
	private Bundle mArguments;
	/**
	 * Restored from saved state or set when the metadata lists more than one stage; decides
	 * whether a filter change looks up pager pages by their pager tags or the single fragment by
	 * STANDING_FRAGMENT_TAG.
	 */
	private boolean mMultiStages = false;
	/**
	 * Number of pager pages, which bounds the tag lookups in onOptionsItemSelected; it stays 0 in
	 * single-fragment mode.
	 */
	private int mStageNum = 0;
	
	private TournamentStagePagerAdapter mTournamentStageAdapter;
	private ViewPager mTournamentStagePager;
	private PageIndicator mTournamentStageIndicator;
	private MenuItem mFilterMenuItem;
	/**
	 * Current filter code (0 total, 1 home, 2 away), with mLast holding the count of recent games
	 * (6, or 0 for all); both go into the arguments of new pager pages and into reload calls.
	 */
	private int mFilter = 0;
	private int mLast = 0;
	/**
	 * Records that the metadata has filters, because the metadata can arrive before
	 * onCreateOptionsMenu has created the item to show.
	 */
	private boolean mFilterMenuVisible = false; 
	/**
	 * api loader for standing meta data
	 */
	protected ApiLoader mApiLoaderMetaData;
	
	/**
	 * Pager adapter that builds one StandingsFragment per object in the metadata's stages array
	 * and titles each page with that stage's name for the indicator.
	 */
	class TournamentStagePagerAdapter extends FragmentPagerAdapter implements TitleProvider{
		
		private final Bundle mArguments;
		private final JsonArray mStages;
		
		
		public TournamentStagePagerAdapter(FragmentManager fm, JsonArray stages, Bundle arguments) {
			super(fm);

			mArguments = arguments;
			mStages = stages;
		}

		@Override
		public Fragment getItem(int position) {
			StandingsFragment f = null;
			try{
				f = new StandingsFragment();
				Bundle args;
				// Copies the activity's launch or saved arguments so every page sees the same
				// tournament keys, then sets the page's stage id and the active filter; for
				// example, a stage whose ts_id is "12" yields tournament_stageFK 12.
				if(mArguments != null && mArguments.size() > 0 )
					args = new Bundle(mArguments);
				else
					args = new Bundle();
				args.putInt("tournament_stageFK", Integer.valueOf(mStages.get(position).getAsJsonObject().get(NAME_TS_ID).getAsString()));
				args.putInt("filter", mFilter);
				args.putInt("last", mLast);
				f.setArguments(args);
			}catch(Exception e){
				// Any failure reading or parsing ts_id leaves this position without a fragment,
				// and null is returned.
				f = null;
			}
			return f;
		}

		@Override
		public int getCount() {
			return ( mStages.size() );
		}

		@Override
		public CharSequence getPageTitle(int position) {
			
			String text;
			
			try{
				// A stage with no name, or any other read failure, falls back to the generic
				// standings title.
				text = mStages.get(position).getAsJsonObject().get(NAME_NAME).getAsString();
			}catch(Exception e){
				text = getResources().getString(R.string.game_standings);
			}
			return text;
		}

		@Override
		public String getTitle(int position) {
			return ( (getPageTitle(position)).toString() );
		}
		
	}

	
	@Override
	protected String getAdsTrackingId() {
		return("standings");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tournament_standings);
		setupLoading();
		setupAds();

		// Saved state takes precedence over the intent, so the values written in
		// onSaveInstanceState survive recreation.
		mArguments = savedInstanceState == null 
				? getIntent().getExtras() 
				: savedInstanceState;

		if(mArguments != null){
			mPrivaniaTournamentId = mArguments.getInt("sp_tid", -1);
			mTournamentStageId = mArguments.getInt("tournament_stageFK", -1);
			mTournamentName = mArguments.getString("tournament_name");
			mMultiStages = mArguments.getBoolean(PARAM_MULTI_STAGES,false);
		}

		setup();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Submenu id 17 holds the filter items; its action item stays hidden until
		// createPageLayout finds filters.
		SubMenu filterMenu = menu.addSubMenu(0, 
				17,
				9,  
				R.string.game_standings);

		// add the filter items to the menu
		Resources r = getResources();
		
		// Item ids 100 to 103 are turned into filter and last values in onOptionsItemSelected.
		filterMenu.add(0, 100, 1, r.getString(R.string.standing_filter_total));
		filterMenu.add(0, 101, 2, r.getString(R.string.standing_filter_home));
		filterMenu.add(0, 102, 3, r.getString(R.string.standing_filter_away));
		filterMenu.add(0, 103, 4, r.getString(R.string.standing_filter_last6));

		mFilterMenuItem = filterMenu.getItem();
		mFilterMenuItem.setIcon (R.drawable.ab_ic_settings);
		mFilterMenuItem.setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Reads the flag because createPageLayout may already have run before this menu existed.
		mFilterMenuItem.setVisible(mFilterMenuVisible);
		
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = true;
		
		int id = item.getItemId();
		// Up closes the activity and reports the event as not consumed.
		if (id == android.R.id.home ){
			finish();
			status = false;
		}else if(id >= 100 && id < 200){
			// handle filter
			int last = 0;
			int filter = 0;
			// Both values start at 0 for every choice, so picking Last 6 clears a home or away
			// filter and picking home clears Last 6; ids 104 to 199 hit the default and reset to
			// the total view.
			switch(id){
			case 100:
				filter = 0;
				break;
			case 102:
				filter = 2;
				break;
			case 101:
				filter = 1;
				break;
			case 103:
				last = 6;
				break;
			default:
				break;
			}
			mFilter = filter;
			mLast = last;
			FragmentManager fm = this.getSupportFragmentManager();
			StandingsFragment sf;
			if(mMultiStages){
				// FragmentPagerAdapter tags each page as "android:switcher:" + pager view id + ":"
				// + position, so this finds the pages created so far; pages created later get the
				// new values from getItem instead.
				for(int i = 0; i < mStageNum; i++){
					sf = (StandingsFragment) fm.findFragmentByTag("android:switcher:" + R.id.pager + ":"	//$NON-NLS-1$
							+ String.valueOf(i));
					if(sf != null){
						sf.reload(mFilter, mLast);
					}
				}
			}else{
				// In single-stage mode, this is the fragment added by createStageFragment.
				sf = (StandingsFragment) fm.findFragmentByTag(STANDING_FRAGMENT_TAG);
				if(sf != null){
					sf.reload(mFilter, mLast);
				}
			}
			
			
		}else{
			status = super.onOptionsItemSelected(item);
		}
		
		return status;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState (outState);
		// Uses the same keys onCreate reads, so a recreated activity does not need the intent
		// extras.
		outState.putInt("sp_tid", mPrivaniaTournamentId);
		outState.putInt("tournament_stageFK", mTournamentStageId);
		outState.putString("tournament_name", mTournamentName);
		outState.putBoolean(PARAM_MULTI_STAGES, mMultiStages);
	}
	
	@Override
	protected void homeNavigation(){
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	public final int getFilter(){
		return(mFilter);
	}
	public final int getLast(){
		return(mLast);
	}
	
	private void setup(){
		ActionBar actionBar = getSupportActionBar();
		if(mTournamentName != null)
			actionBar.setTitle(mTournamentName);
		else
			actionBar.setTitle(R.string.game_standings);
		
		if(mPrivaniaTournamentId <= 0 ){
			showEmpty();
		}else{

			// A cache hit builds the page at once; a miss starts the download, and the page is
			// built later in onApiLoaderStatusChange.
			JsonObject metaData = loadStandingsMetaData(true);
			
			if ( metaData != null ){
				createPageLayout( metaData );
			}
		}
	}

	@Override
	protected void setupMopubInterstitial() {}

	@Override
	protected void onDestroy() {
		// The shared metadata loader outlives this activity, so it must not call back into it.
		if (mApiLoaderMetaData != null) {
			mApiLoaderMetaData.removeListener(this);
		}
		super.onDestroy();
	}

	
	
	private void createPageLayout( JsonObject metaData ){
		// Hide standings loading progress bar
		hideLoading();

		JsonArray filters;
		
		// Only the presence of filters is used here, to show the menu; their contents are not
		// read.
		if ( metaData.get(NAME_FILTERS) != null){
			filters = metaData.get(NAME_FILTERS).getAsJsonArray();
		}else{
			filters = null;
		}	
		
		// filters are available
		if ( filters != null && filters.size() > 0 ){
			mFilterMenuVisible = true;
			
			if(mFilterMenuItem != null){
				mFilterMenuItem.setVisible(true);
			}
		}

		
		// Stages missing, null or empty: one fragment with stage id -1. Two or more: the pager.
		// Exactly one: a single fragment for that stage.
		if ( metaData.get(NAME_STAGES) == null || metaData.get(NAME_STAGES).isJsonNull() || metaData.get(NAME_STAGES).getAsJsonArray().size() == 0 ){
			createStageFragment(null);
		
		}else{
			if ( metaData.get(NAME_STAGES).getAsJsonArray().size() > 1){
				mMultiStages = true;
				createViewPager(metaData.get(NAME_STAGES).getAsJsonArray());
			}else{
				createStageFragment(metaData.get(NAME_STAGES).getAsJsonArray().get(0).getAsJsonObject());
			}
		}
		
	}
	
	private void createStageFragment(JsonObject stage){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Removing any earlier fragment in the same transaction keeps exactly one fragment under
		// STANDING_FRAGMENT_TAG.
		StandingsFragment fragment = (StandingsFragment) fm.findFragmentByTag(STANDING_FRAGMENT_TAG);
		if(fragment != null){
			ft.remove(fragment);
		}
		Bundle args = new Bundle();
		if(stage != null)
			args.putInt("tournament_stageFK", Integer.valueOf(stage.get(NAME_TS_ID).getAsString()));
		else
			args.putInt("tournament_stageFK", -1);
		
		
		fragment = (StandingsFragment) Fragment.instantiate(this, StandingsFragment.class.getName(), args);
		ft.add(R.id.tournament_standing_fragment_container, fragment, STANDING_FRAGMENT_TAG);
		ft.commit();
		// Runs the commit right away, so the fragment is attached and findable by tag before this
		// method returns.
		fm.executePendingTransactions();
	}
	
	private void createViewPager(JsonArray stages){
		mStageNum = stages == null ? 0 : stages.size();
		
		// Inflates the pager layout into the fragment container, which must then hold R.id.pager
		// and R.id.indicator for the lookups below.
		LayoutInflater inflater = LayoutInflater.from(this);

		((ViewGroup) findViewById(R.id.tournament_standing_fragment_container)).addView(inflater.inflate(
				R.layout.view_pager, null));

		mTournamentStageAdapter = new TournamentStagePagerAdapter(getSupportFragmentManager(), stages, mArguments);

		mTournamentStagePager = (ViewPager) findViewById(R.id.pager);
		mTournamentStagePager.setAdapter(mTournamentStageAdapter);
		mTournamentStageIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		mTournamentStageIndicator.setViewPager(mTournamentStagePager);
		
	}
	
	private void downloadMetaData(){
		// show progressbar
		showLoading();
		Uri uri = TournamentStandings.buildMetaDataUri(mPrivaniaTournamentId);
		
		// The URI string serves as the loader id in the shared loader manager, so a loader already
		// made for this tournament is reused and only gets this activity as a listener.
		String loaderId = uri.toString();

		mApiLoaderMetaData = Application.getApiLoaderManager().getApiLoader(loaderId);
		
		if(mApiLoaderMetaData == null){
			mApiLoaderMetaData = new ApiLoader(getContentResolver(), this);
			mApiLoaderMetaData.setId(loaderId);

			Request req = new Request(uri, new Request.PrivaniaAPIResponseHandler() {
				@Override
				public boolean handleResponse(JsonObject script, Uri requestUri) {
					return(false);
				}
				
				@Override
				public boolean handleResponse(JsonObject script, ApiLoader apiLoader) {
					
					// Stores only the standing-meta object, keyed by the request URI string (the
					// key loadStandingsMetaData reads), for 86400 seconds, that is one day.
					JsonObject data = script.get("standing-meta").getAsJsonObject();
					
					PrivaniaCache.save(StandingsActivity.this, apiLoader.getRequest().getUri().toString(), 86400, data);
					
					return(false);
				}
			});

			// Set API cache expiration age in seconds
			req.setMaxAge(86400);

			mApiLoaderMetaData.setRequest(req);

			
			Application.getApiLoaderManager().addApiLoader(mApiLoaderMetaData);
		}
		// The listener is added and execute is called whether the loader is new or reused.
		mApiLoaderMetaData.addListener(this);
		mApiLoaderMetaData.execute();
	}	
	private JsonObject loadStandingsMetaData(boolean download){
		// The key is the metadata URI string, matching what the response handler saves.
		JsonObject rootObject = PrivaniaCache.load(this, TournamentStandings.buildMetaDataUri(mPrivaniaTournamentId).toString());
		if(rootObject == null)
		{
			// With download false, a miss only returns null, so the READY callback can never start
			// another download.
			if (download == true)
				downloadMetaData();
			rootObject = null;
		}
		return(rootObject);
	}

	private void showEmpty(){
		// Also reveals the fragment container through hideLoading.
		showToast("EMPTY", Toast.LENGTH_LONG);
		hideLoading();
	}

	private void hideLoading(){
		// The progress container and the fragment container are always shown one at a time.
		findViewById(R.id.standingsMetaProgressContainer).setVisibility(View.GONE);
		findViewById(R.id.tournament_standing_fragment_container).setVisibility(View.VISIBLE);
	}
	private void showLoading(){
		findViewById(R.id.standingsMetaProgressContainer).setVisibility(View.VISIBLE);
		findViewById(R.id.tournament_standing_fragment_container).setVisibility(View.GONE);
	}
	@Override
	public void onApiLoaderStatusChange(ApiLoader apiLoader,
			ApiLoaderListener.Status status) {
		// READY means the response handler has run, so the cache is read again; an entry still
		// missing leads to the empty notice.
		if(status == ApiLoaderListener.Status.READY)
		{
			JsonObject metaData = loadStandingsMetaData(false);
			if(metaData != null){
				createPageLayout(metaData);
			}else{
				showEmpty();
			}
			
		}else if(status == ApiLoaderListener.Status.ERROR){
			showEmpty();
		}
	}	
}
