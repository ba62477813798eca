/*
 * Supplies a TournamentPagerAdapter to the analysis pager, built from the host activity's support
 * fragment manager and the inherited extras.
 */
package com.privania.android.ui.analysis;

import android.content.Context;
import android.support.v4.view.PagerAdapter;

import com.privania.android.game.pager.placeholder.TournamentPagerAdapter;
import com.privania.android.ui.activities.HostActivity;
import com.privania.android.ui.content.ContentType;

public class TournamentAnalysisFragment extends AnalysisPagerFragment {
	
	public TournamentAnalysisFragment(Context context) {
		super(context, ContentType.PRO_ANAL_TOURNAMENT);
	}

	@Override
	protected PagerAdapter createPagerAdapter() {
		// The context must be a HostActivity, otherwise this cast throws ClassCastException.
		return new TournamentPagerAdapter(
				((HostActivity)context).getSupportFragmentManager(), extras);
	}

}
