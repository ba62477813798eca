/*
 * Hosts the followed-tournaments list. On a fresh start it puts a MyTournamentsFragment, given
 * this activity's extras, into R.id.fragment_container with the tag frg_myto. It also sets the
 * action bar title and enables up navigation.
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
import com.privania.android.ui.fragments.tournaments.MyTournamentsFragment;

public class MyTournamentsActivity extends HostActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on a fresh start; after re-creation the fragment manager restores the fragment
		// already added, so no duplicate is made.
		if (savedInstanceState == null) {
			restartApp();
			Privania.getAnalytics().trackScreen(this, "My tournaments");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.label_my_tournaments);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setIcon(null);
		}

		// Records in the shared settings object whether this layout shows two panes.
		Privania.getSettings().setHasTwoPanes(getHasTwoPanes());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes this activity instead of navigating to a parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_my_tournaments;
	}

	private void restartApp() {
		Fragment tournamentsFragment = new MyTournamentsFragment();
		tournamentsFragment.setArguments(getExtras2());
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, tournamentsFragment, "frg_myto");
		fragmentTransaction.commit();
	}
}
