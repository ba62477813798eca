/* Stand-in for ActionBarSherlock's SherlockPreferenceActivity: a framework PreferenceActivity with the Sherlock action bar and item handler. */
package com.actionbarsherlock.app;

import android.preference.PreferenceActivity;

import com.actionbarsherlock.view.MenuItem;

public class SherlockPreferenceActivity extends PreferenceActivity {

	public ActionBar getSupportActionBar() {
		return new ActionBar(this);
	}

	@Override
	public final boolean onOptionsItemSelected(android.view.MenuItem item) {
		return onOptionsItemSelected(MenuItem.wrap(item));
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}
