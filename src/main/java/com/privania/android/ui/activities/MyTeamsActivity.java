/*
 * Hosts the followed-teams list. On a fresh start it places a MyTeamsFragment, given this
 * activity's extras, into R.id.fragment_container under the tag frg_myte, and it sets up an action
 * bar with up navigation.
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
import com.privania.android.ui.fragments.teams.MyTeamsFragment;

public class MyTeamsActivity extends HostActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Skipped on re-creation, where the fragment manager restores the existing fragment, so no
		// second copy is added.
		if (savedInstanceState == null) {
			restartApp();
			Privania.getAnalytics().trackScreen(this, "My teams");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.label_my_teams);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setIcon(null);
		}

		// Records in the shared settings object whether the current layout has two panes.
		Privania.getSettings().setHasTwoPanes(getHasTwoPanes());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up simply closes this activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_my_teams;
	}

	private void restartApp() {
		Fragment teamsFragment = new MyTeamsFragment();
		teamsFragment.setArguments(getExtras2());
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, teamsFragment, "frg_myte");
		fragmentTransaction.commit();
	}
}
