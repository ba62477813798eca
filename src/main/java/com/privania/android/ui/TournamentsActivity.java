/*
 * Activity that shows a tournament list in one of two modes chosen by the category id. A positive
 * id shows a list filtered by category and titled with the country name; otherwise it shows the
 * user's own tournaments. The id and country name come from the saved state if there is one, or
 * else from the intent extras. They are handed to a TournamentsListFragment only on first
 * creation, and are saved again in onSaveInstanceState so that a recreated activity keeps the same
 * mode. The screen closes itself whenever it resumes without an authenticated session.
 */
package com.privania.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.privania.android.R;
import com.privania.android.PrivaniaSession;
import com.privania.android.fragment.TournamentsListFragment;

/**
 * Shows a list of tournaments. It is distinguished by the category id and
 * interface elements. If category is -1 it shows the user's tournaments. If
 * category is a valid category id the list gets the category id and country
 * name to filter by.
 */
public class TournamentsActivity extends PrivaniaActivity {

    /**
     * Category id to display
     */
    private int     mCategoryId  = -1;

    /**
     * Country name to display
     */
    private String  mCountryName = "";

    @Override
    protected String getAdsTrackingId() {
        // Only a positive id counts as a category here, so 0 and -1 both report "tournament_user".
        return mCategoryId > 0 ? "tournament_category" : "tournament_user";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tournaments_layout);

        // Get category id and country name
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();

        if (extras != null) {
            // A bundle without the key yields 0 from getInt, which selects the "my tournaments"
            // title below rather than the country title.
            mCategoryId = extras.getInt("category_id");
            mCountryName = extras.getString("country_name");
        }

        // Setup action bar title
        if (mCategoryId > 0) {
            getSupportActionBar().setTitle(mCountryName);
        } else {
            getSupportActionBar().setTitle(R.string.label_my_tournaments);
        }

        // Setup ads
        setupAds();

        // On recreation the fragment manager restores the existing fragment, so the list fragment
        // is only built and attached on first creation.
        if (savedInstanceState == null) {

            Bundle arguments = new Bundle();
            arguments.putInt("category_id", mCategoryId);
            arguments.putString("country_name", mCountryName);

            TournamentsListFragment fragment = new TournamentsListFragment();
            fragment.setArguments(arguments);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.tournaments_list_fragment_container, fragment);
            transaction.commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The find-tournaments item with id 7 is added only in user mode; onOptionsItemSelected
        // routes id 7 to showFindTournaments.
        if (mCategoryId <= 0) {
            // Menu for find tournaments button
            menu.add(0, 7, 3, R.string.menu_tournaments)
                    .setIcon(R.drawable.ab_ic_content_new).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // In category mode the home press is left to the superclass; in user mode it just
            // closes this screen.
            if (mCategoryId > 0){
                return super.onOptionsItemSelected(item);
            }
            finish();
        } else if (item.getItemId() == 7) {
            showFindTournaments();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;

    }

    @Override
    protected void setupMopubInterstitial(){
        // Do nothing
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("country_name", mCountryName);
        outState.putInt("category_id", mCategoryId);
        
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so a session lost while the screen was in the background also
        // closes it.
        if (!PrivaniaSession.getInstance().isAuth()) {
            finish();
        }
    }

    @Override
    protected void homeNavigation() {
        // User mode turns on the up arrow, whose press is then handled by the finish() branch of
        // onOptionsItemSelected.
        if (mCategoryId <= 0) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            super.homeNavigation();
        }
    }
    
}
