/*
 * Routes startup. With no ready database or no authenticated session it opens Privania; otherwise it
 * runs Upgrade.start and opens the class returned by PrivaniaActivity.getActivityInstance(1).
 */
package com.privania.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.PrivaniaSession;
import com.privania.android.Upgrade;

/**
 * Launcher activity checks if user or db has been setup. Also makes some upgrade work when launching.
 * Launches the next activity.
 */
public class LauncherActivity extends Activity
{
    // Preference key telling whether the database has been initiated.
    public static final String DATABASE_READY = "db_ready";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// Crash reporting is started before any routing.
    	Crashlytics.start(this);

        Intent intent = new Intent();
		boolean dbReady = PrivaniaPreferences.getBoolean(this, DATABASE_READY, false);
		if (!dbReady) {
			intent.setClass(this, Privania.class);
		} else {
			if (!PrivaniaSession.getInstance().isAuth()) {
				intent.setClass(this, Privania.class); 
			} else {
				// Setup some settings in db, so users can be upgraded.
				Upgrade.start();
				intent.setClass(LauncherActivity.this, PrivaniaActivity.getActivityInstance(1));
			}
		}
		
		// The launcher finishes itself and starts the target with FLAG_ACTIVITY_CLEAR_TOP, so it
		// does not stay on the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
		startActivity(intent);
    }
}
