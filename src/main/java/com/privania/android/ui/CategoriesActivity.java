/*
 * Shows a list of tournaments (type 1) or teams (type 2) inside a single fragment. onCreate reads
 * the type from saved state or the launching intent and sets the title. On first creation it adds
 * a CategoriesListFragment that is given the same extras. The menu offers refresh, which asks that
 * fragment to reload, and a search item for teams only. onResume finishes the activity when the
 * session is not authenticated.
 */
package com.privania.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.privania.android.R;
import com.privania.android.PrivaniaSession;
import com.privania.android.fragment.CategoriesListFragment;
import com.privania.android.fragment.IReloadFramgentData;

public class CategoriesActivity extends PrivaniaActivity {
	
	// current category type (1 = tournaments, 2 = teams)
	private int mCategoryType = 1;
		
	public boolean mIsDualPane;
	
	// refresh list
	private MenuItem mRefresh;
	

	@Override
	protected String getAdsTrackingId() 
	{
		// Types other than 1 and 2 fall back to the generic id; e.g. type 3 gives "categories".
		String adsId = "";
		final int categoryType = this.mCategoryType;
		
		if(categoryType == 2)
		{
			adsId = "categories_team";
		}
		else if(categoryType == 1)
		{
			adsId = "categories_tournament";
		}
		else
		{
			adsId = "categories";
		}
		
		return adsId;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.categories_layout);
		
		// setup loading
		setupLoading();
		
		Bundle extras = null;
		// Saved state takes precedence over the launching intent when the activity is re-created.
		if (savedInstanceState != null)
		{ 
			extras = savedInstanceState; 
		}
		else
		{ 
			extras = getIntent().getExtras(); 
		}
				
		// A missing bundle or a missing key keeps type 1.
		if(extras != null) {
			// default
			mCategoryType = extras.getInt("category_type", 1);
		}
		
		// setup ads
		setupAds();
		
		// Any other type leaves the action bar title unchanged.
		if(mCategoryType == 2)
		{
			getSupportActionBar().setTitle(R.string.default_label_teams);
		}
		else if(mCategoryType == 1)
		{
			getSupportActionBar().setTitle(R.string.menu_tournaments);
		}
		
		// add default fragment
		if(savedInstanceState == null)
		{
			// Only on first creation: after a restore the fragment manager re-creates the existing
			// fragment, so adding another would duplicate it.
			CategoriesListFragment categoriesFragment = new CategoriesListFragment();
			// The fragment receives the same bundle, which may be null.
			categoriesFragment.setArguments(extras);
			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// add fragment
			ft.replace(R.id.categories_list_fragment_container, categoriesFragment);
			ft.commit();			
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{	
		if(mCategoryType == 2)
		{
			// Id 8 is handled as search in onOptionsItemSelected; its label reuses the teams
			// string.
			MenuItem search = menu.add(0, 8, 4, R.string.default_label_teams);
			search.setIcon(R.drawable.ab_ic_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
		// refresh menu item
        mRefresh = menu.add(0, 1, 10, R.string.default_label_refresh);
		mRefresh.setIcon(R.drawable.ab_ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		// Calling super after populating the menu is necessary here to ensure that the
		// action bar helpers have a chance to handle this event.
        return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{	
		if(item.getItemId() == 1)
		{
			// The fragment in the container must implement IReloadFramgentData, or this cast
			// throws.
			IReloadFramgentData f = (IReloadFramgentData) getSupportFragmentManager().findFragmentById(R.id.categories_list_fragment_container);
			f.reloadFragment();
		}
		else if (item.getItemId() == 8)
		{	
			onSearchRequested();
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		
        return true;	    
	}
	

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
	    super.onResume();
	    
	    // finish activity if user is not logged in
	    if(!PrivaniaSession.getInstance().isAuth())
		{
	    	// Checked on every resume, so returning to this screen after a logout closes it.
	    	finish();
		}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("category_type", mCategoryType);
	}
	
	
	/**
	 * Empty override: no interstitial is set up for this screen.
	 */
	@Override
	protected void setupMopubInterstitial()
	{
		
	}
	
}
