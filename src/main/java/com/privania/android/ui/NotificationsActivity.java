/*
 * Displays the notifications list, whose fragment comes from notifications_layout, with ads and a
 * delete-all action. onCreate resets the last_notify_time preference to 0, counts an app open when
 * the extras carry track_open, and asynchronously deletes notifications whose ts is a week or more
 * old. Delete-all cancels the shown system notifications and then empties the list through its
 * fragment.
 */
package com.privania.android.ui;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.PrivaniaSession;
import com.privania.android.api.entities.Notifications;
import com.privania.android.db.NotifyingAsyncQueryHandler;
import com.privania.android.fragment.NotificationsListFragment;
import com.privania.android.util.Helpers;
import com.privania.android.util.NotificationHelper;

public class NotificationsActivity extends PrivaniaActivity {

    /**
     * Holds the extras or saved state from onCreate; it is only checked for track_open.
     */
    private Bundle      mArguments;

    @Override
    protected String getAdsTrackingId() {
        return "notifications";
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications_layout);
        
        setupAds();

        getSupportActionBar().setTitle(R.string.menu_notifications);
        
        // Cleared every time the screen is created.
        PrivaniaPreferences.setLong(this, "last_notify_time", 0L);

        // The intent's extras are used on first creation, and the saved state after that.
        if (savedInstanceState == null) {
            mArguments = getIntent().getExtras();
        } else {
            mArguments = savedInstanceState;
        }

        if (mArguments != null && mArguments.containsKey("track_open")) {
            incOpens();
        }

        // Clean database, older than 1 week.
        NotifyingAsyncQueryHandler queryHandler = new NotifyingAsyncQueryHandler(
                Application.getPrivaniaContentResolver(), null);
        // 604800 seconds is seven days; rows with ts at or before now minus that are deleted.
        String selection = "ts<=?";
        String[] selectionArgs = {
                ""+(Helpers.getUnixTime() - 604800)
        };
        queryHandler.startDelete(0, null, Notifications.CONTENT_URI, selection, selectionArgs);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

        // Id 13 is the only item handled in onOptionsItemSelected; other ids go to the superclass.
        menu.add(0, 13, 4, R.string.menu_deleteall)
                .setIcon(R.drawable.ab_ic_content_discard)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
		return super.onCreateOptionsMenu(menu); 
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == 13) {
        	deletAll();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

	@Override
	protected void onResume() {
		super.onResume();

        // A lost session closes the screen whenever it returns to the foreground.
        if (!PrivaniaSession.getInstance().isAuth()) {
            finish();
        }
	}

	
	/**
	 * Returns null when the fragment is not found or when the lookup or cast throws.
	 */
	private NotificationsListFragment getFragment() {
	    NotificationsListFragment nf = null;
        try {
            nf = (NotificationsListFragment) getSupportFragmentManager().findFragmentById(
                    R.id.notifications_list_fragment);
        } catch (Exception e) {}
        return nf;
	}

	private void deletAll() {
        // System notifications are cancelled even when the fragment is absent.
        NotificationHelper.cancelNotifications();
	    NotificationsListFragment nf = getFragment();
	    if (nf != null)
	        nf.deleteAll();
	}

	/**
     * Setup ActionBar home/up navigation.
     */
    @Override
    protected void homeNavigation() {
        // Always display up navigation.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void setupMopubInterstitial() {
    }

}
