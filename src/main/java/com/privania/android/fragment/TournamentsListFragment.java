/*
 * Shows a list of tournaments from a content-provider cursor in one of two modes: a positive
 * category id gives a per-category list that is also synced from the web through a shared
 * ApiLoader, and any other id gives the current user's tournaments in a sectioned adapter.
 * Lifecycle order matters: onAttach stores the host, onCreate reads the arguments and picks the
 * mode and the loader, and onActivityCreated builds the matching adapter and starts the cursor
 * loader. The first database load that finishes also starts the web sync. Web status changes
 * arrive through onApiLoaderStatusChange, and both paths end in updateLoadingIndicators.
 */
package com.privania.android.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.CustomSherlockListFragment;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.PrivaniaSession;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.ApiLoaderListener;
import com.privania.android.api.entities.Categories;
import com.privania.android.api.entities.UserEvents;
import com.privania.android.api.network.Request;
import com.privania.android.ui.PrivaniaActivity;
import com.privania.android.ui.TournamentsActivity;
import com.privania.android.util.LoadingHelper;
import com.privania.android.view.CursorAdapterTournamentSections;
import com.privania.android.view.CursorAdapterTournaments;

public class TournamentsListFragment extends CustomSherlockListFragment implements ApiLoaderListener, IReloadFramgentData, LoaderManager.LoaderCallbacks<Cursor> {
	
	// required arguments
	public static final String CATEGORY_ID = "category_id";
	
	// optional arguments
	public static final String COUNTRY_NAME = "country_name";
	
	// list type to show
	public static final int LIST_TYPE_USER = 1;
	public static final int LIST_TYPE_COUNTRY = 2;
	
	/**
	 * -1 means no category; any value not above zero keeps the user list mode.
	 */
	private int mCategoryId = -1;
	/**
	 * Only read from the arguments and written back in onSaveInstanceState, so it survives
	 * recreation.
	 */
	private String mCountryName;
	
	private Activity mHostActivity;
	private final LoadingHelper mLoading = new LoadingHelper();
	/**
	 * Stays null in user list mode, which is why every use checks it.
	 */
	private ApiLoader mApiLoader;
	private CursorAdapter mCursorAdapter;
	/**
	 * Switched to the country list in onCreate, before the loader is created, because
	 * onCreateLoader and onLoadFinished both branch on it.
	 */
	private int mListType = LIST_TYPE_USER;
	
	/*
	 * (non-Javadoc)
	 * @see com.privania.android.api.ApiLoaderListener#onApiLoaderStatusChange(com.privania.android.api.ApiLoader, com.privania.android.api.ApiLoaderListener.Status)
	 */
	@Override
	public void onApiLoaderStatusChange(ApiLoader apiLoader, Status status) {
		// Any status other than LOADING counts as the web part finishing.
		if (status == Status.LOADING) {
			mLoading.setStatus(4);
		} else {
			// The database-modified flag from the loader is passed along to the loading helper
			// with the finish.
			mLoading.setWebFinished(apiLoader.isDatabaseModified());
		}
		updateLoadingIndicators();
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// create loader dependent on type of list to show
		CursorLoader cursorLoader;
		// Category mode sorts by tournament name ignoring case; user mode sorts by country name,
		// then tournament name, both case-insensitive.
		switch (mListType) {
		case LIST_TYPE_COUNTRY:
			cursorLoader = new CursorLoader(mHostActivity,
				Categories.buildTournamentsCategoryUri(mCategoryId),
				Categories.CategoryTournamentsQuery.PROJECTION, null, null,
				"tournament_name COLLATE NOCASE ASC");
			// The throttle is in milliseconds: after a content change, reloads are spaced at least
			// 2000 ms apart here and 500 ms in user mode.
			cursorLoader.setUpdateThrottle(2000); // set database update interval
			break;
		default: // LIST_TYPE_USER
			String userId = String.valueOf(PrivaniaSession.getInstance().getUserId());
			cursorLoader = new CursorLoader(mHostActivity,
				UserEvents.buildTournamentsUri(userId),
				UserEvents.UserTournamentsQuery.PROJECTION, null, null,
				"country_name COLLATE NOCASE ASC, tournament_name COLLATE NOCASE ASC");
			cursorLoader.setUpdateThrottle(500); // set database update interval
			break;
		}
		return cursorLoader;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// bind cursor to adapter dependent on type of list to show
		if (mCursorAdapter != null) {
			String userId = String.valueOf(PrivaniaSession.getInstance().getUserId());
			switch (mListType) {
			case LIST_TYPE_COUNTRY:
				// Registering the notification URI makes the cursor watch that content URI, so a
				// write there marks the data changed and the loader reloads; it must match the URI
				// the loader queried.
				data.setNotificationUri(getActivity().getContentResolver(),
					Categories.buildTournamentsCategoryUri(mCategoryId));
				break;
			default: // LIST_TYPE_USER
				data.setNotificationUri(getActivity().getContentResolver(),
					UserEvents.buildTournamentsUri(userId));
				break;
			}
			// swapCursor hands back the old cursor without closing it, leaving that to the loader
			// that owns it.
			mCursorAdapter.swapCursor(data);
		}
		
		// The database part counts as finished with data only when the cursor has at least one
		// row; a null or empty cursor reports false.
		mLoading.setDatabaseFinished(data != null && data.getCount() > 0);
		updateLoadingIndicators();
		
		// call for web data only if web update has not been started yet
		if (!mLoading.isWebStarted() && mApiLoader != null) {
			// Reached only in category mode, since user mode leaves mApiLoader null; once the
			// helper reports the web part started, later loads skip it.
			mApiLoader.execute();
		}		
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor when the loader resets keeps the adapter from reading one that is
		// about to be closed.
		if (mCursorAdapter != null) {
		  mCursorAdapter.swapCursor(null);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.privania.android.fragment.IReloadFramgentData#reloadFragment()
	 */
	@Override
	public void reloadFragment() {
		// start reload from web of current category
		if (mApiLoader != null && ((TournamentsActivity) mHostActivity).isNetworkConnected(true)) {
			// Runs only in category mode and only when the host reports a connection; it reloads
			// even though the request has a one-day max age.
			mApiLoader.forceReload();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// set used transition drawable for pressed state
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// android.R.id.list is the id the list fragment's default layout gives its ListView.
		ListView lv = (ListView) v.findViewById(android.R.id.list);
		// The cast assumes the host is a PrivaniaActivity; mHostActivity is set in onAttach, which
		// runs before this.
		lv.setSelector(((PrivaniaActivity) mHostActivity).getThemeHelper().getSelectableBackgroundResourceId());
		return v;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so later callbacks can reach the host; cleared again in onDetach.
		mHostActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// restore data
		Bundle args;
		// Saved state wins over the original arguments, so the values written in
		// onSaveInstanceState are the ones restored; with neither, the field defaults stay.
		if (savedInstanceState != null) {
			args = savedInstanceState;
		} else {
			args = getArguments();
		}
		if (args != null) {
			mCategoryId = args.getInt(CATEGORY_ID, -1);
			mCountryName = args.getString(COUNTRY_NAME);
		}
		
		// Example: category 7 gives the country list and a loader keyed by the URI string built
		// for category 7; 0 or the -1 default keeps the user list.
		if (mCategoryId > 0) {			
			// init api loader to sync tournaments by category, set to reload sync data every day (86400 seconds)
			mListType = LIST_TYPE_COUNTRY;
			String resourceId = Categories.buildCategoryUri(mCategoryId, true).toString();
			// Loaders live in the application-wide manager, keyed by that string, so a recreated
			// fragment reuses an existing sync instead of starting another.
			mApiLoader = Application.getApiLoaderManager().getApiLoader(resourceId);
			if (mApiLoader == null) {
				mApiLoader = new ApiLoader(mHostActivity.getContentResolver(), this);
				mApiLoader.setId(resourceId);
				Request request = new Request(Categories.buildCategoryUri(mCategoryId, true), Categories.getInstance());
				request.setMaxAge(86400);
				mApiLoader.setRequest(request);
				Application.getApiLoaderManager().addApiLoader(mApiLoader);
			}
			// Registered on both a reused and a new loader; onDestroy removes it again.
			mApiLoader.addListener(this);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		ListView lv = getListView();
		
		// set used transition drawable for pressed state
		lv.setSelector(((PrivaniaActivity) mHostActivity).getThemeHelper().getSelectableBackgroundResourceId());

		// set selection choice
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// initialise cursor adapter from tournaments list
		if (mCategoryId > 0) {
			// Category mode binds these columns through CursorAdapterTournaments and lets row
			// children take focus; otherwise a CursorAdapterTournamentSections adapter is used
			// with its own empty text.
			setEmptyText(mHostActivity.getResources().getString(R.string.nodata_unknown));
			mCursorAdapter = new CursorAdapterTournaments(
				mHostActivity, R.layout.tournaments_list_item, null,
				new String[] {
						"_id",
						"tournament_name",
						"sp_tid",
						"status",
						"icon"
				}, new int[] {}, 0);
			lv.setItemsCanFocus(true);
		} else {
			setEmptyText(mHostActivity.getResources().getString(R.string.nodata_tournaments));
			mCursorAdapter = new CursorAdapterTournamentSections(getActivity(), null);
		}
		// Both adapters start with a null cursor; rows arrive in onLoadFinished.
		setListAdapter(mCursorAdapter);
		
		// start loading data
		mLoading.setStatus(1);
		updateLoadingIndicators();
		// initLoader reuses an existing loader with id 0 after a configuration change and delivers
		// its last cursor to onLoadFinished instead of creating a new one.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CATEGORY_ID, mCategoryId);
		outState.putString(COUNTRY_NAME, mCountryName);
	}
	
	@Override
	public void onDestroy() {
		if (mApiLoader != null) {
			// The loader outlives the fragment in the shared manager, so the listener must be
			// removed or it would keep calling back into a destroyed fragment.
			mApiLoader.removeListener(this);
			mApiLoader = null;
		}		
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Releases the host so the fragment holds no reference to a detached activity.
		mHostActivity = null;
	}
	
	/**
	 * Update loading indicators within action bar and list view
	 */
	private void updateLoadingIndicators() {
		// display loading progress bar if listview is loading
		mLoading.isActionBarLoading();
		// The list stays hidden behind the list fragment's progress indicator for as long as the
		// helper reports list loading.
		if (mLoading.isListViewLoading()) {
			setListShown(false);
		} else {
			setListShown(true);
		}
	}
}
