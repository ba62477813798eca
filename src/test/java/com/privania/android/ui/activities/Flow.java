package com.privania.android.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.privania.android.R;

import org.robolectric.Robolectric;

/** The start and main-screen tests' steps: the launcher, the drawer. */
final class Flow {

	private Flow() {
	}

	/** Starts the app again and returns the screen the launcher opens. */
	static Intent launch() {
		return shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
	}

	/** Clicks a drawer row as the user does and returns its text. */
	static String click(ListView list, int position) {
		TextView row = list.getAdapter().getView(position, null, list).findViewById(R.id.link_title);
		list.performItemClick((android.view.View) row.getParent(), position, list.getItemIdAtPosition(position));
		return row.getText().toString();
	}
}
