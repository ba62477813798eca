/*
 * Hosts the notification list. On a fresh start it places a NotificationListFragment, given this
 * activity's extras, into the simple fragment layout under the tag frg_cat, with an up-navigating
 * action bar. It reports its stop to analytics and releases the shared settings object on destroy.
 */
package com.privania.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.ui.fragments.system.NotificationListFragment;

public class NotificationActivity extends HostActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Skipped when restoring from saved state, since the fragment manager brings back the
		// existing fragment.
		if (savedInstanceState == null) {
			restartApp();
			Privania.getAnalytics().trackScreen(this, "Notifications");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.menu_notifications);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setIcon(null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes the screen directly.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_simple_fragment;
	}

	private void restartApp() {
		Fragment notificationsFragment = new NotificationListFragment();
		notificationsFragment.setArguments(getExtras2());
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, notificationsFragment, "frg_cat");
		fragmentTransaction.commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Privania.getAnalytics().reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared settings object when this screen is destroyed.
		Privania.getSettings().release();
	}
}
