/*
 * Phone variant of the news list: picking an item opens NewsItemActivity with its data. In
 * dual-pane layouts it forwards the news type, type id, tournament id and name to the tablet
 * NewsActivity and finishes. When launched with "from_notify", back and up build a new task ending
 * at EventsByDateActivity instead of just finishing.
 */
package com.privania.android.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import com.privania.android.Application;
import com.privania.android.ui.NewsBaseActivity;

public class NewsActivity extends NewsBaseActivity {  
    
    private Bundle mArguments;
    
    /**
     * Set from "from_notify" in the arguments; NewsItemActivity passes that key when navigating up
     * from a notification.
     */
    private boolean mStartedFromNotification = false;
    
    @Override
    public void onNewsItemSelected(Bundle newsData, boolean autoselect) {
        // Automatic selections open nothing; only a user's pick launches the item screen.
        if(!autoselect) {
            Intent intent = new Intent();
            intent.setClass(this, NewsItemActivity.class); 
            intent.putExtras(newsData); 
            startActivity(intent);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The tablet screen receives the values the superclass already read, so it shows the same
        // news list.
        if(isDualPane()) {
            Intent intent = new Intent(Application.getAppContext(), com.privania.android.ui.tablet.NewsActivity.class);
            intent.putExtra("news_type", mNewsType);
            intent.putExtra("news_type_id", mNewsTypeId); 
            intent.putExtra("sp_tid", mPrivaniaTournamentId); 
            intent.putExtra("tournament_name", mTournamentName);
            startActivity(intent); 
            finish();
        } else {
            // Saved state is preferred over the intent extras, but only the "from_notify" key is
            // read here.
            mArguments = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;
            if(mArguments != null) {
                if(mArguments.containsKey("from_notify")) {
                    mStartedFromNotification = true;
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mStartedFromNotification) {
            outState.putBoolean("from_notify", true);
        }
    }

    @Override
    public void onBackPressed() {
        if (mInterstitial != null && mInterstitial.isReady() && isInterstitialDisplayable()) {
            mInterstitial.show();
        } else {
            navigateUp();
        }
    }
        
    private final void navigateUp() {
        // Started from a notification there is nothing underneath, so EventsByDateActivity is
        // launched in a new task before this one finishes.
        if(mStartedFromNotification) {
            Intent upIntent = new Intent(this, EventsByDateActivity.class);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            TaskStackBuilder.from(this).addNextIntent(upIntent).startActivities();
            finish();
        } else {
            finish(); 
        }
    }
}
