/*
 * Shows a team's pages in a ViewPager with a title indicator, built from the pid and p_name
 * extras. onCreate reads the id and name, then inflates the layout and installs a TeamPagerAdapter
 * that gets the screen's extras. clearContent unbinds and drops both views. The id also serves as
 * the request code and decides whether an incoming request is for this same screen.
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
import com.privania.android.game.pager.TeamPagerAdapter;
import com.privania.android.ui.activities.HostActivity;
import com.privania.android.ui.views.pager.indicator.TitlePageIndicator;

public class TeamScreen extends ContentView {

	private int teamId = 0;
	private String teamName = "";
	private TitlePageIndicator pageIndicator;
	private ViewPager pager;

	public TeamScreen(Context context) {
		super(context);
		setContentType(ContentType.TEAM);
		Privania.getAnalytics().trackScreen(context,"Team");

	}

	@Override
	public void onCreate(Bundle extras) {
		super.onCreate(extras);
		teamId = getIntExtra("pid", 0);
		teamName = getStringExtra("p_name", "");
		setUpPager();
	}

	@Override
	public void saveState(Bundle outState) {
		super.saveState(outState);
		outState.putInt("pid", teamId);
		outState.putString("p_name", teamName);
	}

	@Override
	public String getSubtitle() {
		return "team";
	}

	@Override
	public int getRequestCode() {
		// Falls back to -1 when no positive team id was given.
		return teamId > 0 ? teamId : -1;
	}
	
	@Override
	protected int getSavedPosition() {
		return pager != null ? pager.getCurrentItem() : -1;
	}

	@Override
	public String getTitle() {
		// Uses the stored name, otherwise rereads the p_name extra, otherwise returns an empty
		// string.
		return teamName != null && !TextUtils.isEmpty(teamName) ? teamName : getStringExtra("p_name", "");
	}

	@Override
	public boolean matchesArguments(ContentType contentType, Bundle extras) {
		// Matches when the base check passes and the request either has no extras or names the
		// same team. For example, a screen for pid 7 matches a request with pid 7 but not one with
		// pid 9, and not one whose extras lack pid, since that compares as 0.
		return  super.matchesArguments(contentType, extras) && (extras == null || (resolveTeamId() == extras.getInt("pid", 0)));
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

	private void setUpPager() {
		if (pager == null && !isDetached()) {
			boolean inflated = false;
			View root = getRootView();
			if (root.findViewById(R.id.team_pager) == null) {
				ViewGroup vg = getContentContainer();
				LayoutInflater.from(context).inflate(R.layout.activity_helper_content_team, vg, true);
				inflated = true;
			}

			pager = (ViewPager) root.findViewById(R.id.team_pager);
			pageIndicator = (TitlePageIndicator) root.findViewById(R.id.team_pager_indicator);

			if (pager == null) {
				throw new Resources.NotFoundException("Nincs meg az alap ViewPager [R.id.team_pager]");
			}
			if (pageIndicator == null) {
				throw new Resources.NotFoundException("Nincs meg az alap ViewPagerIndicator [R.id.team_pager_indicator]");
			}

			// Only a fresh inflate gets an adapter, and reused views keep theirs. A saved item
			// below 0 leaves the pager on its default page.
			if (inflated) {
				TeamPagerAdapter adapter = new TeamPagerAdapter(context, ((HostActivity) context).getSupportFragmentManager(), extras);
				pageIndicator.setViewPager(pager);
				pageIndicator.setAdapter(adapter);
				pager.setOffscreenPageLimit(2);
				if (getSavedItem() >= 0) {
					pager.setCurrentItem(getSavedItem());
				}
			}
		}
	}

	/**
	 * Prefers the pid extra and uses the stored teamId only when that extra is missing.
	 */
	private int resolveTeamId() {
		return getIntExtra("pid", teamId);
	}

}
