/*
 * Single-pane screen showing one event: it reads its arguments from the intent extras or from
 * saved state, deletes a matching stored notification when opened from one, and lets
 * EventProfileMenu drive the action bar drop-down. The chosen menu position is kept across
 * recreation through "event_profile_type" and re-applied on later resumes. A refresh item asks the
 * fragment in the profile container to reload. Back and up both go through navigateUp, which
 * rebuilds a task ending at EventsByDateActivity when the screen was started from a widget.
 */
package com.privania.android.ui.phone;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.api.entities.Notifications;
import com.privania.android.db.NotifyingAsyncQueryHandler;
import com.privania.android.fragment.IReloadFramgentData;
import com.privania.android.ui.PrivaniaActivity;
import com.privania.android.ui.helpers.EventProfileMenu;

public class EventActivity extends PrivaniaActivity {
    
    private EventProfileMenu mEventProfileMenu;
    
    private Bundle mArguments;
    
    /**
     * Stays -1 (nothing preselected) only when there are no arguments; otherwise getInt defaults
     * it to 0.
     */
    private int mSelectedEventProfileMenuPosition = -1;
    
    /**
     * 0 when "sp_tid" is absent; it only feeds Application.isVideoAllowed.
     */
    private int mTournamentId = 0;
    
    /**
     * True until the first onResume, so that first resume does not repeat the selection
     * setupActionBarSpinner already made.
     */
    private boolean mCreate = true;
    
    /**
     * Read from "sf_widget" and saved back with the state, so the widget-specific up navigation
     * survives recreation.
     */
    private boolean mStartedFromWidget = false;
    
    @Override
    protected String getAdsTrackingId() { 
        return "event_details";
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        // In dual-pane layouts, or when there is no launching intent, the activity finishes
        // without building its UI, so mEventProfileMenu stays null.
        if(!isDualPane() && getIntent() != null) {
            setContentView(R.layout.event_onepane); 
            setupLoading();
            setupAds();
            
            // Saved state is preferred; because onSaveInstanceState copies all of mArguments into
            // it, a recreated activity sees the same keys as the original intent.
            mArguments = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;
            
            if(mArguments != null) {
                mSelectedEventProfileMenuPosition = mArguments.getInt("event_profile_type", 0);
                if (mArguments.containsKey("from_notify")) {
                    // Removes the stored notification whose object and object_id match this
                    // launch; nothing is deleted when either value is missing.
                    deleteNotification(mArguments.getString("object"), mArguments.getString("object_id"));
                    if(mArguments.containsKey("track_open")) {
                        incOpens();
                    }
                } else if(mArguments.containsKey("from_applink")) {
                    // Turns off the opening transition and window animations when launched from an
                    // app link.
                    overridePendingTransition(0, 0);
                    getWindow().setWindowAnimations(0); 
                }
                
                if(mArguments.containsKey("sp_tid")) {
                    mTournamentId = mArguments.getInt("sp_tid", 0);
                }
                
                mStartedFromWidget = mArguments.getBoolean("sf_widget", false);
            }
            
            // Built even when mArguments is null; video is allowed or refused per tournament id,
            // which is 0 when none was passed.
            mEventProfileMenu = new EventProfileMenu(this, mArguments, Application.isVideoAllowed(mTournamentId));
            setupActionBarSpinner();
            
        } else {
            finish();
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // The share buttons are hidden when their apps are missing; a missing button makes the
        // cast chain throw, and the empty catch ignores that.
        if(!isFacebookInstalled()) {
            try { ((View)findViewById(R.id.btnShareFacebook)).setVisibility(View.GONE); } catch(Exception e) { } 
        }
        if(!isGooglePlusInstalled()) {
            try { ((View)findViewById(R.id.btnShareGooglePlus)).setVisibility(View.GONE); } catch(Exception e) { }
        }
    }

    @Override 
    protected void onResume() {
        super.onResume();
        // On later resumes the action bar is moved back to the menu's current position, which can
        // drift when the activity was only paused.
        if(!mCreate) {
            com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar(); 
            actionBar.setSelectedNavigationItem(mEventProfileMenu.getSelectedMenuItemPosition());
        }
        else {
            mCreate = false;
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mArguments != null) {
            // The original arguments go in first, so the current menu position and widget flag
            // written below overwrite any older values under the same keys.
            outState.putAll(mArguments);
        }
        outState.putInt("event_profile_type", mEventProfileMenu.getSelectedMenuItemPosition());
        outState.putBoolean("sf_widget", mStartedFromWidget);
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) { 
        // Item id 1 is the refresh action matched in onOptionsItemSelected.
        mRefresh = menu.add(Menu.NONE, 1, 10, R.string.default_label_refresh);
        mRefresh.setIcon(R.drawable.ab_ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        // A standings filter submenu (ids 100 to 103) whose button starts hidden; this class does
        // not handle those ids itself but passes them to the superclass.
        SubMenu menuLastSix = menu.addSubMenu(0, 17, 9, R.string.game_standings); 
        Resources r = getResources();
        menuLastSix.add(0, 100, 1, r.getString(R.string.standing_filter_total));
        menuLastSix.add(0, 101, 2, r.getString(R.string.standing_filter_home));
        menuLastSix.add(0, 102, 3, r.getString(R.string.standing_filter_away));
        menuLastSix.add(0, 103, 4, r.getString(R.string.standing_filter_last6));
        
        MenuItem subMenuItem = menuLastSix.getItem();
        subMenuItem.setIcon(R.drawable.ab_ic_settings); 
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        subMenuItem.setVisible(false);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { 
        if(item.getItemId() == android.R.id.home){
            navigateUp();
        } else if(item.getItemId() == 1) {  
                // The container's fragment must implement IReloadFramgentData; a missing or
                // wrong-type fragment throws, and the exception is ignored so refresh does
                // nothing.
                try {
                    ((IReloadFramgentData)getSupportFragmentManager()
                        .findFragmentById(R.id.event_profile_fragment_container)).reloadFragment();
                } catch (Exception e) {
                }

        } else {
            return super.onOptionsItemSelected(item); 
        } 
        return true; 
    } 

    @Override
    protected void homeNavigation() {
        getSupportActionBar().setHomeButtonEnabled(true); 
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Back first shows a ready interstitial; only when none is shown does it leave the screen.
        if (mInterstitial != null && mInterstitial.isReady() && isInterstitialDisplayable()) {
            mInterstitial.show();
        } else {
            navigateUp();
        }
    }
        
    private final void navigateUp() {
        // From a widget there is no list screen underneath, so a new task with
        // EventsByDateActivity is started before this one finishes.
        if(mStartedFromWidget) {
            Intent upIntent = new Intent(this, EventsByDateActivity.class);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            TaskStackBuilder.from(this).addNextIntent(upIntent).startActivities();
            finish();
        } else {
            finish(); 
        }
    }
    
    public void shareFacebook(View v) {
        // The share link ends in the event id, which is -1 when no "eid" was passed.
        showFacebookShareDialog("http://sports.example/events/" + getSelectedEventId());
    }
    
    public void shareGooglePlus(View v) {
        showInteractiveGooglePlusShareDialog("", "http://sports.example/events/" + getSelectedEventId()); 
    }
    
    public final int getSelectedEventId() { 
        // -1 when there are no arguments or no "eid" key.
        return (mArguments != null) ? mArguments.getInt("eid", -1) : -1;
    }

    private void setupActionBarSpinner() {
        com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar(); 
        actionBar.setDisplayShowTitleEnabled(false); 
        actionBar.setNavigationMode(com.actionbarsherlock.app.ActionBar.NAVIGATION_MODE_LIST);
        // EventProfileMenu supplies the list items and also receives the selection callbacks.
        actionBar.setListNavigationCallbacks(mEventProfileMenu.getMenuItems(), mEventProfileMenu);
        
        if(mSelectedEventProfileMenuPosition >= 0) {
            actionBar.setSelectedNavigationItem(mSelectedEventProfileMenuPosition);
        }
    }
    
    private void deleteNotification(String object, String objectId) {
        if (object != null && objectId != null) {
            NotifyingAsyncQueryHandler handler = new NotifyingAsyncQueryHandler(Application.getPrivaniaContentResolver(), null); 
            String[] selectionArgs = new String[] { object, objectId };
            // Runs the delete asynchronously with token 0, no cookie and no listener, matching
            // rows by object and object_id.
            handler.startDelete(0, null, Notifications.buildNotificationUri(0), "object=? AND object_id=?", selectionArgs);
        }
    }
}
