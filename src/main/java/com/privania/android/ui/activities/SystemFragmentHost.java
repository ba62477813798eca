/*
 * Base of the main screen: a navigation drawer whose rows open the ui/content screens in the
 * primary pane (or start the screens they stand for), with a back history kept in
 * Privania.uiStateA. Local broadcasts from the lists (la_tournament, and in the tablet twin
 * la_event / la_news_item) open content as well.
 */
package com.privania.android.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.privania.android.Privania;
import com.privania.android.R;
import com.privania.android.ui.activities.phone.CategoryActivityPhone;
import com.privania.android.ui.activities.phone.MainActivityPhone;
import com.privania.android.ui.activities.tablet.CategoryActivityTablet;
import com.privania.android.ui.activities.tablet.MainActivityTablet;
import com.privania.android.ui.content.ContentType;
import com.privania.android.ui.content.ContentView;
import com.privania.android.ui.fragments.system.BaseNavigationDrawerFragment;
import com.privania.android.ui.navigation.NavigationEntry;
import com.privania.android.utils.GcmHelper;

public abstract class SystemFragmentHost extends DrawerActivity implements OptionsActivity {

	protected ContentView mPrimary;
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onContentBroadcast(intent.getAction(), intent.getExtras() != null ? intent.getExtras() : new Bundle());
		}
	};

	public static Class<?> getMainActivityClass() {
		return Privania.getAppContext().getResources().getBoolean(R.bool.has_two_panes)
				? MainActivityTablet.class : MainActivityPhone.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Privania.uiStateA.clear();
		}
		final Bundle extras = getExtras2();
		final Bundle args = extras.getBundle("pri_cnt_args");
		showPrimary(ContentType.fromCode(getIntPref("pri_cnt_type", ContentType.EVENTS.getCode())),
				args != null ? args : new Bundle(extras), false);
		final IntentFilter filter = new IntentFilter();
		for (String action : getContentActions()) {
			filter.addAction(action);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
		// The signed-in main screen registers for push (GcmHelper reports the id to the server).
		if (GcmHelper.checkPlayServices(this))
			GcmHelper.ensureRegistered();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPrimary != null) {
			final NavigationEntry entry = mPrimary.toContentReference();
			outState.putInt("pri_cnt_type", entry.getContentId());
			outState.putBundle("pri_cnt_args", entry.getArgs());
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		mPrimary = release(mPrimary);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (closeNavigationDrawer()) {
			return;
		}
		final NavigationEntry entry = Privania.uiStateA.popPrimary();
		if (entry == null) {
			super.onBackPressed();
			return;
		}
		onHistoryEntry(Privania.uiStateA.popSecondary());
		mPrimary = open(mPrimary, ContentView.createFromReference(this, entry), R.id.primary_content_container);
	}

	/** The tablet twin restores its second pane from the history entry. */
	protected void onHistoryEntry(NavigationEntry secondary) {
	}

	protected String[] getContentActions() {
		return new String[]{"la_tournament"};
	}

	protected void onContentBroadcast(String action, Bundle extras) {
		if ("la_tournament".equals(action)) {
			showPrimary(ContentType.TOURNAMENT, extras, true);
		}
	}

	@Override
	public boolean isMenuSuppressed() {
		return isNavigationDrawerOpen();
	}

	public BaseNavigationDrawerFragment getDrawerFragment() {
		return getNavigationDrawer();
	}

	/** The second pane's content, if the screen has one (for the history). */
	protected ContentView getSecondary() {
		return null;
	}

	/**
	 * Opens a screen in the primary pane. A screen already in the history is taken out of it
	 * first, so going back never shows it twice.
	 */
	public void showPrimary(ContentType type, Bundle args, boolean addToHistory) {
		final ContentView view = ContentView.createFromId(this, type.getCode(), args);
		if (addToHistory && mPrimary != null) {
			final int index = Privania.uiStateA.indexOf(view);
			if (index >= 0) {
				Privania.uiStateA.truncateTo(index);
				Privania.uiStateA.popPrimary();
				Privania.uiStateA.popSecondary();
			}
			Privania.uiStateA.push(mPrimary, getSecondary());
		}
		mPrimary = open(mPrimary, view, R.id.primary_content_container);
	}

	/** Clears the old screen and loads the new one into the pane with the given root id. */
	protected ContentView open(ContentView old, ContentView view, int rootId) {
		release(old);
		view.setViewId(rootId);
		view.load(view.getExtras());
		if (rootId == R.id.primary_content_container) {
			setTitleText(view.getTitle());
		}
		return view;
	}

	@Override
	public void onNavigationDrawerItemSelected(int position, int previousPosition) {
		final BaseNavigationDrawerFragment drawer = getDrawerFragment();
		final Cursor cursor = drawer != null ? drawer.getCursorAt(position) : null;
		if (cursor == null || cursor.isClosed()) {
			return;
		}
		final String type = cursor.getString(1);
		final int id = cursor.getInt(2);
		final Bundle args = new Bundle();
		final Intent intent = new Intent();
		if ("tournament".equals(type) || "team".equals(type)) {
			final boolean tournament = "tournament".equals(type);
			if (id == 0) {
				intent.setClass(this, getHasTwoPanes() ? CategoryActivityTablet.class : CategoryActivityPhone.class);
				intent.putExtra("type", tournament ? 1 : 2);
				startActivity(intent);
			} else {
				args.putInt(tournament ? "sp_tid" : "pid", id);
				args.putString(tournament ? "name" : "p_name", cursor.getString(3));
				showPrimary(tournament ? ContentType.TOURNAMENT : ContentType.TEAM, args, true);
			}
			return;
		}
		switch (id) {
			case 100:
				showPrimary(ContentType.EVENTS, args, true);
				break;
			case 101:
				showPrimary(ContentType.NEWS, args, true);
				break;
			case 102:
				showPrimary(ContentType.EVENTS_TODAY, args, true);
				break;
			case 103:
				startActivity(intent.setClass(this, MyTournamentsActivity.class));
				break;
			case 104:
				startActivity(intent.setClass(this, MyTeamsActivity.class));
				break;
			case 1:
				startActivity(intent.setClass(this, SettingsActivity.class));
				break;
			case 2:
				startExternal(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.privania.android")));
				break;
			case 3:
				startExternal(new Intent(Intent.ACTION_SEND).setType("message/rfc822")
						.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"})
						.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.privania)));
				break;
		}
	}

	private void startExternal(Intent intent) {
		try {
			startActivity(intent);
		} catch (RuntimeException ignored) {
			// no app for it
		}
	}
}
