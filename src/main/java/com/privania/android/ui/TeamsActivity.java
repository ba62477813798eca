/*
 * Lists teams in one of three modes chosen by the arguments: a search with query, a tournament's
 * teams with sp_tid and its name, or the user's own teams when neither is given. onCreate reads
 * saved state or intent extras, rejects queries shorter than four characters, sets the title and
 * adds a TeamsListFragment on first creation. The mode also decides the ads tracking id, the menu
 * items and what home does. onResume closes the screen whenever the session is not authenticated.
 */
package com.privania.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.privania.android.R;
import com.privania.android.PrivaniaSession;
import com.privania.android.fragment.TeamsListFragment;

/**
 * Activity that displays a list of teams.
 *
 */
public class TeamsActivity extends PrivaniaActivity {

	private int mPrivaniaTournamentId = -1;
	private String mTournamentName;
	public boolean mIsDualPane;
	private String mQuery;

	@Override
	protected String getAdsTrackingId() {
		// A query takes precedence over a tournament name; for example, with both set the result
		// is teams_search.
		return mQuery != null 
				? "teams_search"
				: mTournamentName != null 
					? "teams_tournament"
					: "teams_user";
	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.teams_layout);

		// Get arguments
		Bundle arguments = savedInstanceState != null
				? savedInstanceState : getIntent().getExtras();

		if(arguments != null)
		{
			mTournamentName = arguments.getString("tournament_name");
			mPrivaniaTournamentId = arguments.getInt("sp_tid", -1);
			mQuery = arguments.getString("query");
		}
		
		
		// Queries of 0 to 3 characters end the activity before ads, title or fragment are set up.
		if(mQuery != null && mQuery.length() < 4)
		{
				showToast(R.string.error_search, Toast.LENGTH_LONG);
				finish();
		}else{
			setupAds();

			// Set page title
			setTitle();

			// On recreation the fragment manager restores the existing list fragment, so adding
			// one here again would give two.
			if (savedInstanceState == null) {
				TeamsListFragment teamListFragment;
	
				Bundle args = new Bundle();

	    			// Create the detail fragment and add it to the activity
				// using a fragment transaction.
				args.putInt("sp_tid", mPrivaniaTournamentId);
				args.putString("query", mQuery);

				teamListFragment = new TeamsListFragment();
				teamListFragment.setArguments(args);

				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.team_list_fragment_container, teamListFragment);
				ft.commit();
			}			
		}
	}

	private void setTitle(){
		String title = getResources().getString(R.string.label_my_teams);
		
		// Search mode uses the generic teams label as title and the query as subtitle; otherwise
		// the title is the tournament name, or else the my-teams label.
		if(mQuery != null)
		{
			title = getResources().getString(R.string.default_label_teams);
			getSupportActionBar().setSubtitle(mQuery);
		}
		else if(mTournamentName != null)
			title = mTournamentName;
		
	    getSupportActionBar().setTitle( title );		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// only add find teams option for 
		// teams that the user is following
		if(mQuery == null && mPrivaniaTournamentId <= 0){
			MenuItem addMI = menu.add (0, 9, 3, R.string.default_label_teams);
			addMI.setIcon (R.drawable.ab_ic_content_new);
			addMI.setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
		MenuItem search = menu.add (0, 8, 4, R.string.default_label_teams);
		search.setIcon (R.drawable.ab_ic_search);
		search.setShowAsAction (MenuItem.SHOW_AS_ACTION_IF_ROOM);
					
		return super.onCreateOptionsMenu(menu);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = true;
		if (item.getItemId() == android.R.id.home){
			// In search mode home goes to the superclass handling; otherwise it closes the screen.
			if(mQuery != null ){
				status = super.onOptionsItemSelected(item);
			}else{
				finish ();
			}
			
		}else if(item.getItemId() == 9){
			showFindTeams();
		}else if(item.getItemId() == 8){
			onSearchRequested();
		}else{
			status = super.onOptionsItemSelected(item);
		}

	return status;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("sp_tid", mPrivaniaTournamentId);
		outState.putString("tournament_name", mTournamentName);
		// A null query is saved as null, so the restored screen stays in the same mode.
		outState.putString("query", mQuery);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// only move through if authenticated
		if(!PrivaniaSession.getInstance().isAuth()){
			finish();
		}
	}
	
	@Override
	protected void homeNavigation(){
		// Search mode keeps the superclass home setup.
		if(mQuery == null){
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}else{
			super.homeNavigation();
		}
	}

	@Override
	protected void setupMopubInterstitial() {}

}
