/*
 * Keeps a list of entries matched by position to the action bar drop-down titles. When an entry is
 * picked, its fragment is put into one container, or its activity is started and the drop-down
 * selection is set back.
 */
package com.privania.android.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.privania.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Action bar drop-down whose entries show a fragment in one container of the activity, or open
 * another activity with the entry's arguments.
 */
public class SpinnerManager implements ActionBar.OnNavigationListener {

	/**
	 * One drop-down choice: the fragment tag, the class to show or start, its arguments, and
	 * whether it opens an activity.
	 */
	private static final class Entry {
		final String tag;
		final Class<?> clss;
		final Bundle args;
		final boolean activity;

		Entry(String tag, Class<?> clss, Bundle args, boolean activity) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
			this.activity = activity;
		}
	}

	protected final SherlockFragmentActivity mActivity;
	private final int mContainerId;
	private final List<Entry> mEntries = new ArrayList<Entry>();
	private final ArrayAdapter<String> mTitles;
	/**
	 * Position of the fragment entry last shown; it starts at 0 and changes only when a fragment
	 * entry is picked.
	 */
	private int mSelected;

	public SpinnerManager(SherlockFragmentActivity activity, int containerId) {
		mActivity = activity;
		mContainerId = containerId;
		mTitles = new ArrayAdapter<String>(activity.getSupportActionBar().getThemedContext(), R.layout.sherlock_spinner_item);
		mTitles.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
	}

	protected void add(String tag, Class<?> clss, Bundle args, String title) {
		add(tag, clss, args, title, false);
	}

	/**
	 * Entries and titles are always added together, so one drop-down position indexes both lists.
	 */
	protected void add(String tag, Class<?> clss, Bundle args, String title, boolean activity) {
		mEntries.add(new Entry(tag, clss, args, activity));
		mTitles.add(title);
	}

	public SpinnerAdapter getMenuItems() {
		return mTitles;
	}

	public int getSelectedMenuItemPosition() {
		return mSelected;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		Entry entry = mEntries.get(itemPosition);
		if (entry.activity) {
			Intent intent = new Intent(mActivity, entry.clss);
			if (entry.args != null)
				intent.putExtras(entry.args);
			mActivity.startActivity(intent);
			// The opened screen is no page here: the drop-down goes back to the page shown.
			mActivity.getSupportActionBar().setSelectedNavigationItem(mSelected);
			return true;
		}
		mSelected = itemPosition;
		// The fragment is replaced only when the container is empty or holds a different tag, so
		// picking the entry already shown keeps its fragment and state.
		Fragment current = mActivity.getSupportFragmentManager().findFragmentById(mContainerId);
		if (current == null || !entry.tag.equals(current.getTag())) {
			// The fragment is built by class name with the entry's arguments and tagged so the
			// check above can find it next time.
			mActivity.getSupportFragmentManager().beginTransaction()
					.replace(mContainerId, Fragment.instantiate(mActivity, entry.clss.getName(), entry.args), entry.tag).commit();
		}
		return true;
	}
}
