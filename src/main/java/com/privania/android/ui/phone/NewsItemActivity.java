/*
 * Single-pane screen for one news item: it reads the news id and url from the intent extras or
 * saved state, counts an open when started from a tracked notification, and puts a
 * NewsItemFragment with the same arguments into its container. Back and up both go through
 * navigateUp, which, when started from a notification, rebuilds the stack through NewsActivity so
 * leaving the item leads to the news list.
 */
package com.privania.android.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.TaskStackBuilder;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.privania.android.R;
import com.privania.android.ui.fragments.news.NewsItemFragment;
import com.privania.android.ui.PrivaniaActivity;

public class NewsItemActivity extends PrivaniaActivity { 
    private Bundle mArguments;
    
    private String mNewsUrl;
    
    private int mNewsId;
    
    private boolean mStartedFromNotification = false;
    
    @Override
    protected String getAdsTrackingId() { 
        return "news_item";
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dual-pane layouts, or a missing launching intent, make the activity finish without
        // building its UI.
        if(!isDualPane() && getIntent() != null) {
            setContentView(R.layout.news_item_onepane); 
            setupLoading();
            setupAds();
            
            // Saved state is preferred; it carries the news id and url written in
            // onSaveInstanceState.
            mArguments = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;
            if(mArguments != null) {
                // Only notification launches that also carry "track_open" increment the open
                // count, but every notification launch changes up navigation.
                if (mArguments.containsKey("from_notify")) {
                    if(mArguments.containsKey("track_open")) {
                        incOpens();
                    }
                    mStartedFromNotification = true;
                } 
                
                // Defaults are 0 and null when the keys are absent.
                mNewsId = mArguments.getInt("news_id", 0); 
                mNewsUrl = mArguments.getString("url");
            }
            ActionBar actionBar = getSupportActionBar(); 
            actionBar.setTitle(R.string.label_news);
            
            // The fragment receives the whole bundle, which is null when there were no extras and
            // no saved state.
            loadNewsItemFragment(mArguments);
        } else {
            finish();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) { 
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { 
        boolean result = true;
        if(item.getItemId() == android.R.id.home) {
           navigateUp();
        } else { 
           // Items other than home keep the superclass's handling and return value.
           result = super.onOptionsItemSelected(item); 
        } 
        return result; 
    } 
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState); 
        // The news id, url and notification flag are added here, under the keys onCreate reads back.
        outState.putInt("news_id", mNewsId);
        outState.putString("url", mNewsUrl); 
        if (mStartedFromNotification) {
            outState.putBoolean("from_notify", true);
        }
     }

    @Override
    protected void homeNavigation() {
        getSupportActionBar().setHomeButtonEnabled(true); 
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public void onBackPressed() {
        if (mInterstitial != null && mInterstitial.isReady() && isInterstitialDisplayable()) {
            // A ready, displayable interstitial is shown instead of leaving the screen.
            mInterstitial.show();
        } else {
            navigateUp();
        }
    }
        
    private final void navigateUp() {
        if(mStartedFromNotification) {
            Intent upIntent = new Intent(this, NewsActivity.class);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Passing "from_notify" makes NewsActivity also treat itself as notification-started,
            // so its own up navigation continues on to EventsByDateActivity.
            upIntent.putExtra("from_notify", true);
            TaskStackBuilder.from(this).addNextIntent(upIntent).startActivities();
            finish();
        } else {
            finish(); 
        }
    }
    
    private final void loadNewsItemFragment(Bundle arguments) {
        NewsItemFragment nItemFragment = new NewsItemFragment();
        nItemFragment.setArguments(arguments);
         
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction(); 
        // replace rather than add, so a container that already holds a fragment ends up holding
        // only this one.
        ft.replace(R.id.news_item_fragment_container, nItemFragment); 
        ft.commit(); 
    }
}
