/*
 * Walks a new user through pages from PopularPagerAdapter, with Next and Previous buttons and a
 * line indicator; leaving the last page opens the main activity. Without network the pager is
 * never built and a no-content message shows instead. When the network returns, the wizard
 * container is shown again and the pager is built once. Back steps to the previous page before
 * leaving the wizard.
 */
package com.privania.android.ui.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.game.pager.PopularPagerAdapter;
import com.privania.android.ui.views.pager.indicator.LinePageIndicator;
import com.privania.android.utils.AppUtils;

public class WizardActivity extends HostActivity {

	/**
	 * Stays null until restartApp runs, which happens only with network available.
	 */
	ViewPager viewPager;
	LinePageIndicator pageIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("");
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setIcon(null);
		}

		if (AppUtils.isNetworkAvailable(this))
			restartApp();
		else
			showNoContent(R.string.error_nonet);

		if (savedInstanceState == null)
			Privania.getAnalytics().trackScreen(this, "Wizard");
	}

	@Override
	protected boolean isEulaRequired() {
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Privania.getAnalytics().reportActivityStop(this);
	}

	@Override
	public void onBackPressed() {
		// The pager is missing when the wizard was opened without network
		if (viewPager != null && viewPager.getCurrentItem() > 0)
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		else
			super.onBackPressed();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.wizard_layout;
	}

	/**
	 * Advances with animation on any page but the last. On the last page, for example page 2 of 3,
	 * it opens the main activity with CLEAR_TOP and finishes the wizard.
	 */
	public void nextPage(View view) {
		if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1)
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
		else { // Next
			Intent intent = new Intent();
			intent.setClass(WizardActivity.this, SystemFragmentHost.getMainActivityClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(intent);
		}
	}

	/**
	 * Does nothing on the first page.
	 */
	public void previousPage(View view) {
		if (viewPager.getCurrentItem() > 0)
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
	}

	/**
	 * Binds the adapter and indicator to the layout's pager, and throws NotFoundException when
	 * either view is missing. The offscreen limit of 3 keeps up to three pages on each side alive.
	 * The title starts as page 0's title and Previous starts disabled; later page changes go to
	 * WizardPageListener.
	 */
	private void restartApp() {
		viewPager = (ViewPager) findViewById(R.id.wizard_pager);
		pageIndicator = (LinePageIndicator) findViewById(R.id.wizard_pager_indicator);

		if (viewPager == null)
			throw new Resources.NotFoundException("Nincs meg az alap ViewPager [R.id.wizard_pager]");

		if (pageIndicator == null)
			throw new Resources.NotFoundException("Nincs meg az alap ViewPagerIndicator [R.id.wizard_pager_indicator]");

		PopularPagerAdapter adapter = new PopularPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(3);
		pageIndicator.setViewPager(viewPager);

		pageIndicator.setOnPageChangeListener(new WizardPageListener(this));
		setToolbarTitle((String) viewPager.getAdapter().getPageTitle(0));

		// Első szint
		findViewById(R.id.wizard_btn_previ_ripple).setEnabled(false);
	}

	@Override
	protected void onNetworkUnavailable() {
		super.onNetworkUnavailable();
		showNoContent(R.string.error_nonet);
	}

	@Override
	protected void onNetworkAvailable() {
		// Shows the wizard container again, and builds the pager only if it was never built, so
		// existing page state is kept.
		super.onNetworkAvailable();
		showWizardContainer();

		if (viewPager == null)
			restartApp();
	}

	private void showNoContent(int messageId) {
		findViewById(R.id.nocontent_container).setVisibility(View.VISIBLE);
		findViewById(R.id.wizard_container).setVisibility(View.GONE);

		// A non-positive id keeps the current text.
		if (messageId > 0)
			((TextView) findViewById(R.id.nocontent_text)).setText(messageId);
	}

	private void showWizardContainer() {
		findViewById(R.id.nocontent_container).setVisibility(View.GONE);
		findViewById(R.id.wizard_container).setVisibility(View.VISIBLE);
	}
}
