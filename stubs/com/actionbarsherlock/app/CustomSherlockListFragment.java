/* Stand-in for the Sherlock list fragment the older screens extend: CustomListFragment whose menu callbacks take the Sherlock Menu/MenuItem. */
package com.actionbarsherlock.app;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class CustomSherlockListFragment extends CustomListFragment {

	@Override
	public final void onPrepareOptionsMenu(android.view.Menu menu) {
		onPrepareOptionsMenu(Menu.wrap(menu));
	}

	@Override
	public final boolean onOptionsItemSelected(android.view.MenuItem item) {
		return onOptionsItemSelected(MenuItem.wrap(item));
	}

	public void onPrepareOptionsMenu(Menu menu) {
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}
