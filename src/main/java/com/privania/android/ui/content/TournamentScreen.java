/*
 * Shows a tournament's pages in a ViewPager with a title indicator, built from the sp_tid and name
 * extras. onCreate reads the id and name, then inflates the layout and installs a
 * TournamentPagerAdapter that gets the screen's extras. clearContent unbinds the indicator, drops
 * the adapter and forgets both views. The id doubles as the request code and decides whether a new
 * request can reuse this screen.
 */
package com.privania.android.ui.content;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.game.pager.TournamentPagerAdapter;
import com.privania.android.ui.activities.HostActivity;
import com.privania.android.ui.views.pager.indicator.TitlePageIndicator;

public class TournamentScreen extends ContentView {

	private int tournamentId = 0;
	private String tournamentName = "";
	private TitlePageIndicator pageIndicator;
	private ViewPager pager;

	public TournamentScreen(Context context) {
		super(context);
		setContentType(ContentType.TOURNAMENT);
		Privania.getAnalytics().trackScreen(context,"Tournament");

	}

	@Override
	public void onCreate(Bundle extras) {
		super.onCreate(extras);
		tournamentId = getIntExtra("sp_tid", 0);
		tournamentName = getStringExtra("name", "");
		setUpPager();
	}

	@Override
	public void saveState(Bundle outState) {
		super.saveState(outState);
		outState.putInt("sp_tid", tournamentId);
		outState.putString("name", tournamentName);
	}

	@Override
	public void clearContent() {
		super.clearContent();
		if (pageIndicator != null) {
			pageIndicator.setOnPageChangeListener(null);
			pageIndicator.setViewPager(null);
		}
		if (pager != null) {
			pager.setAdapter(null);
		}
		pageIndicator = null;
		pager = null;
	}
	
	@Override
	protected int getSavedPosition() {
		return pager != null ? pager.getCurrentItem() : -1;
	}
	
	@Override
	public String getSubtitle() {
		return "tournament";
	}

	@Override
	public int getRequestCode() {
		// Returns -1 when no positive tournament id was given.
		return tournamentId > 0 ? tournamentId : -1;
	}

	@Override
	public String getTitle() {
		// Uses the stored name, otherwise rereads the name extra, otherwise returns an empty
		// string.
		return tournamentName != null && !TextUtils.isEmpty(tournamentName) ? tournamentName : getStringExtra("name", "");
	}

	@Override
	public boolean matchesArguments(ContentType contentType, Bundle extras) {
		// True when the base check passes and the request either has no extras or carries the same
		// sp_tid. A screen for tournament 12 matches sp_tid 12, but not 15, and not extras that
		// lack sp_tid, since that compares as 0.
		return super.matchesArguments(contentType, extras) && (extras == null || (resolveTournamentId() == extras.getInt("sp_tid", 0)));
	}

	private void setUpPager() {
		if (pager == null && !isDetached()) {
			boolean inflated = false;
			View root = getRootView();
			if (root.findViewById(R.id.tournament_pager) == null) {
				ViewGroup vg = getContentContainer();
				LayoutInflater.from(context).inflate(R.layout.activity_helper_content_tournament, vg, true);
				inflated = true;
			}

			pager = (ViewPager) root.findViewById(R.id.tournament_pager);
			pageIndicator = (TitlePageIndicator) root.findViewById(R.id.tournament_pager_indicator);

			if (pager == null) {
				throw new Resources.NotFoundException("Nincs meg az alap ViewPager [R.id.tournament_pager]");
			}
			if (pageIndicator == null) {
				throw new Resources.NotFoundException("Nincs meg az alap ViewPagerIndicator [R.id.tournament_pager_indicator]");
			}

			// The adapter is installed only on a fresh inflate, and views already in the tree keep
			// theirs. A saved item below 0 leaves the pager on its default page.
			if (inflated) {
				TournamentPagerAdapter adapter = new TournamentPagerAdapter(context, ((HostActivity) context).getSupportFragmentManager(), extras);
				pageIndicator.setViewPager(pager);
				pageIndicator.setAdapter(adapter);
				pager.setOffscreenPageLimit(2);
				if (getSavedItem() >= 0) {
					pager.setCurrentItem(getSavedItem());
				}
			}
		}
	}

	private int resolveTournamentId() {
		// Prefers the sp_tid extra and uses the stored tournamentId only when that extra is
		// missing.
		return getIntExtra("sp_tid", tournamentId);
	}

}
