/*
 * Stand-in for ActionBarSherlock's ActionBar: hands on to the framework action bar of the activity
 * (a theme without one leaves the title to the window and the list navigation out).
 */
package com.actionbarsherlock.app;

import android.app.Activity;
import android.content.Context;
import android.widget.SpinnerAdapter;

public class ActionBar {

	public static final int NAVIGATION_MODE_LIST = android.app.ActionBar.NAVIGATION_MODE_LIST;

	public interface OnNavigationListener {
		boolean onNavigationItemSelected(int itemPosition, long itemId);
	}

	private final Activity mActivity;
	private final android.app.ActionBar mBar;

	ActionBar(Activity activity) {
		mActivity = activity;
		mBar = activity.getActionBar();
	}

	public void setTitle(CharSequence title) {
		if (mBar != null) mBar.setTitle(title);
		else mActivity.setTitle(title);
	}

	public void setTitle(int resId) {
		setTitle(mActivity.getText(resId));
	}

	public void setSubtitle(CharSequence subtitle) {
		if (mBar != null) mBar.setSubtitle(subtitle);
	}

	public void setHomeButtonEnabled(boolean enabled) {
		if (mBar != null) mBar.setHomeButtonEnabled(enabled);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		if (mBar != null) mBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setDisplayShowTitleEnabled(boolean showTitle) {
		if (mBar != null) mBar.setDisplayShowTitleEnabled(showTitle);
	}

	public void setNavigationMode(int mode) {
		if (mBar != null) mBar.setNavigationMode(mode);
	}

	public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener callback) {
		if (mBar != null) mBar.setListNavigationCallbacks(adapter, callback::onNavigationItemSelected);
	}

	public void setSelectedNavigationItem(int position) {
		// In standard navigation mode this stub skips the call, whereas the framework ActionBar
		// throws IllegalStateException there.
		if (mBar != null && mBar.getNavigationMode() != android.app.ActionBar.NAVIGATION_MODE_STANDARD) {
			mBar.setSelectedNavigationItem(position);
		}
	}

	public Context getThemedContext() {
		return mBar != null ? mBar.getThemedContext() : mActivity;
	}
}
