/* Stand-in for ActionBarSherlock's SherlockActivity: a framework Activity with the Sherlock action bar. */
package com.actionbarsherlock.app;

import android.app.Activity;

public class SherlockActivity extends Activity {

	public ActionBar getSupportActionBar() {
		return new ActionBar(this);
	}
}
