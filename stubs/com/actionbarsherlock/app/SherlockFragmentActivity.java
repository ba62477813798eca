/*
 * Stand-in for ActionBarSherlock's SherlockFragmentActivity on support 28's FragmentActivity: the
 * framework options menu reaches the subclass's handlers with the Sherlock Menu/MenuItem, and
 * FragmentActivity hands it on to fragments with a menu (SherlockFragment and the list fragments).
 */
package com.actionbarsherlock.app;

import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class SherlockFragmentActivity extends FragmentActivity {

	public ActionBar getSupportActionBar() {
		return new ActionBar(this);
	}

	@Override
	public final boolean onCreateOptionsMenu(android.view.Menu menu) {
		return onCreateOptionsMenu(Menu.wrap(menu));
	}

	@Override
	public final boolean onPrepareOptionsMenu(android.view.Menu menu) {
		return onPrepareOptionsMenu(Menu.wrap(menu));
	}

	@Override
	public final boolean onOptionsItemSelected(android.view.MenuItem item) {
		return onOptionsItemSelected(MenuItem.wrap(item));
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}
