/*
 * Base of the PRO analysis screen: the event's analysis pages (TournamentAnalysisFragment, from the
 * eid extra) with the PRO event drawer on the right. A drawer page (1001..1005) opens that page of
 * the analysis: in place in tablet mode, otherwise through launchPhoneActivity.
 */
package com.privania.android.ui.activities_pro;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.privania.android.R;
import com.privania.android.ui.activities.DrawerActivity;
import com.privania.android.ui.activities.SettingsActivity;
import com.privania.android.ui.content.ContentType;
import com.privania.android.ui.content.ContentView;

public abstract class ProActivityBase extends DrawerActivity {

	private ContentView mContent;

	protected abstract boolean isTabletMode();

	protected abstract void launchPhoneActivity(Bundle extras);

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_pro_analysis;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showAnalysis(getExtras2());
	}

	@Override
	protected void onDestroy() {
		release(mContent);
		super.onDestroy();
	}

	protected void showAnalysis(Bundle extras) {
		release(mContent);
		mContent = ContentView.createFromId(this, ContentType.PRO_ANAL_TOURNAMENT.getCode(), extras);
		mContent.setViewId(R.id.primary_content_container);
		mContent.load(extras);
	}

	@Override
	public void onNavigationDrawerItemSelected(int position, int previousPosition) {
		final Cursor cursor = getNavigationDrawer() != null ? getNavigationDrawer().getCursorAt(position) : null;
		if (cursor == null || cursor.isClosed()) {
			return;
		}
		final int id = cursor.getInt(2);
		if (id == 1) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else if (id > 1000) {
			final Bundle extras = new Bundle(getExtras2());
			extras.putInt("cur_item", id - 1001);
			if (isTabletMode()) {
				showAnalysis(extras);
			} else {
				launchPhoneActivity(extras);
			}
		}
	}
}
