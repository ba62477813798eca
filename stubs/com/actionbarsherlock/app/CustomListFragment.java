/* Stand-in for the list fragment the older screens extend (setListShown, setEmptyText, getListView, setListAdapter, onListItemClick): support 28's ListFragment. */
package com.actionbarsherlock.app;

import android.support.v4.app.ListFragment;

public class CustomListFragment extends ListFragment {
}
