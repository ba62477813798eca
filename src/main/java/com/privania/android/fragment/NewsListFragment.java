/*
 * Lists news items of one kind (user, team or tournament) from the news content provider, filtered
 * by the language preference, and keeps them fresh through a shared ApiLoader. onCreate picks the
 * remote resource from the type and id, then finds or registers the loader and subscribes to it.
 * onActivityCreated starts cursor loader 0, and onLoadFinished swaps in the rows and runs the
 * network fetch if it has not started. A tapped row, or in two-pane layouts the first row of each
 * delivery, is handed as a Bundle of fields to the host activity or to NewsItemActivity.
 */
package com.privania.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.CustomSherlockListFragment;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.PrivaniaException;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.PrivaniaSession;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.ApiLoaderListener;
import com.privania.android.api.entities.News;
import com.privania.android.api.entities.ParticipantNews;
import com.privania.android.api.entities.TournamentNews;
import com.privania.android.api.entities.UserNews;
import com.privania.android.api.network.Request;
import com.privania.android.gcm.NotificationScheduleHelper;
import com.privania.android.ui.NewsBaseActivity;
import com.privania.android.ui.PrivaniaActivity;
import com.privania.android.ui.phone.NewsItemActivity;
import com.privania.android.util.LoadingHelper;
import com.privania.android.view.CursorAdapterNews;

public class NewsListFragment extends CustomSherlockListFragment implements ApiLoaderListener, IReloadFramgentData, LoaderManager.LoaderCallbacks<Cursor> {

	public static final String NEWS_TYPE = "news_type";
	public static final String NEWS_TYPE_ID = "news_type_id";

	public static final int NEWS_USER = 1;
	public static final int NEWS_TEAM = 2;
	public static final int NEWS_TOURNAMENT = 3;

	public static final int DEFAULT_NEWS_TYPE = NEWS_USER;
	public static final int DEFAULT_NEWS_TYPE_ID = 0;

	private ApiLoader mApiLoader;
	private SimpleCursorAdapter mCursorAdapter;

	private Activity mHostActivity;
	private int mType = DEFAULT_NEWS_TYPE;
	private int mId = DEFAULT_NEWS_TYPE_ID;

	private final LoadingHelper mLoading = new LoadingHelper();
	/**
	 * Delivers the first row to the host through the message queue. Any exception, such as a host
	 * that is not a NewsBaseActivity or is already detached, is discarded.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				((NewsBaseActivity) mHostActivity).onNewsItemSelected(msg.getData(), true);
			} catch (Exception e) {
			}
		}
	};

	public void onApiLoaderStatusChange(ApiLoader apiLoader, Status status) {
		if (status == Status.LOADING) {
			mLoading.setStatus(4);
		} else {
			// Status = finished
			mLoading.setWebFinished(apiLoader.isDatabaseModified());
		}

		updateLoadingIndicators();

		if (status == Status.ERROR) {
			Exception e = apiLoader.getException();
			// Only errors carrying a PrivaniaException with a user-friendly message are shown;
			// other failures just end the loading state.
			if (e instanceof PrivaniaException && ((PrivaniaException) e).isUserFriendlyMessage()) {
				Toast.makeText(mHostActivity, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Does nothing if onCreate has not set the loader, or when the host reports no network.
	 */
	public void reloadFragment() {
		if (mApiLoader != null) {
			if (((PrivaniaActivity) mHostActivity).isNetworkConnected(true)) {
				mApiLoader.forceReload();
			}
		}
	}

	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		StringBuilder selection = new StringBuilder();
		String[] selectionArgs = null;
		// Rows are limited to the chosen news language, English when the preference is unset, and
		// to status 1 or lower.
		String news_lg = PrivaniaPreferences.getString(getActivity(), "pref_news_language", "en");

		// Example: type NEWS_TEAM with id 12 and language en gives "(pid1=? OR pid2=?) AND
		// language=? AND status<=1" with args 12, 12, en; unknown types fall through to user news.
		switch (mType) {
			case NEWS_TOURNAMENT:
				selection.append("sp_tid=? AND language=? AND status<=1");
				selectionArgs = new String[] { String.valueOf(mId), news_lg };
				break;
			case NEWS_TEAM:// team news
				selection.append("(pid1=? OR pid2=?) AND language=? AND status<=1");
				selectionArgs = new String[] { String.valueOf(mId), String.valueOf(mId), news_lg };
				break;
			default:
				// user news
				selection.append("language=? AND status<=1");
				selectionArgs = new String[] { news_lg };
		}

		CursorLoader cursorLoader = new CursorLoader(mHostActivity, News.CONTENT_URI, News.NewsQuery.PROJECTION, selection.toString(), selectionArgs, "published DESC");
		// Coalesces change notifications, so a burst of writes requeries at most once every 1000
		// ms.
		cursorLoader.setUpdateThrottle(1000);
		return cursorLoader;
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (mCursorAdapter != null) {
			mCursorAdapter.swapCursor(data);
		}

		// Any non-null cursor, even an empty one, counts as a finished database load here, since
		// getCount is never negative.
		mLoading.setDatabaseFinished(data != null && data.getCount() >= 0);
		updateLoadingIndicators();

		if (!mLoading.isWebStarted()) {
			// mApiLoader is assigned in onCreate, so the fetch can start directly here.
			mApiLoader.execute();
		}

		// show first item in two pane mode
		if (getResources().getBoolean(R.bool.has_two_panes)) {
			Message m = new Message();
			// When there are no rows the message carries an empty Bundle, so the host is still
			// told to update its detail pane.
			if (data != null && data.getCount() > 0) {
				data.moveToFirst();
				m.setData(getNewsDatasFromCurosr(data));
			}
			handler.sendMessage(m);
		}
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		if (mCursorAdapter != null) {
			mCursorAdapter.swapCursor(null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		ListView lv = (ListView) v.findViewById(android.R.id.list);
		lv.setSelector(((PrivaniaActivity) mHostActivity).getThemeHelper().getSelectableBackgroundResourceId());
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mHostActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int userId = PrivaniaSession.getInstance().getUserId();

		Bundle arguments;
		if (savedInstanceState != null) {
			arguments = savedInstanceState;
		} else {
			arguments = getArguments();
		}
		Uri resourceUri;
		// The arguments or saved state choose the feed; without either, the logged-in user's feed
		// is used.
		if (arguments != null) {
			mId = arguments.getInt(NEWS_TYPE_ID, DEFAULT_NEWS_TYPE_ID);
			mType = arguments.getInt(NEWS_TYPE, DEFAULT_NEWS_TYPE);
			switch (mType) {
				case NEWS_TOURNAMENT:
					resourceUri = TournamentNews.buildUri(mId, true);
					break;
				case NEWS_TEAM:
					resourceUri = ParticipantNews.buildUri(mId, true);
					break;
				case NEWS_USER:
				default:
					resourceUri = UserNews.buildUri(userId, true);
			}
		} else {
			resourceUri = UserNews.buildUri(userId, true);
		}

		String resourceId = resourceUri.toString();
		// The request is built every time but only attached if no loader exists yet for this
		// resource, with a maximum age of 300 seconds.
		final Request request = new Request(resourceUri, News.getInstance());
		// 5min
		request.setMaxAge(300);

		mApiLoader = Application.getApiLoaderManager().getApiLoader(resourceId);
		if (mApiLoader == null) {
			mApiLoader = new ApiLoader(mHostActivity.getContentResolver(), this);
			mApiLoader.setId(resourceId);
			mApiLoader.setRequest(request);
			Application.getApiLoaderManager().addApiLoader(mApiLoader);
		}
		// Subscribes to both found and new loaders; onDestroy unsubscribes because the shared
		// loader outlives the fragment.
		mApiLoader.addListener(this);

		setHasOptionsMenu(true);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(NEWS_TYPE, mType);
		outState.putInt(NEWS_TYPE_ID, mId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Resources r = mHostActivity.getResources();
		String nodata_str = r.getString(R.string.nodata_unknown) + " (" + r.getString(R.string.nodata_video_exp) + ")";
		setEmptyText(nodata_str);

		String[] cursorColumns = new String[] { "news_id", "headline1", "headline2", "published" };
		int[] viewIds = new int[] { R.id.news_headline1 };

		mCursorAdapter = new CursorAdapterNews(mHostActivity, R.layout.news_list_item, null, cursorColumns, viewIds, 0);
		setListAdapter(mCursorAdapter);

		ListView lv = getListView();
		lv.setSelector(((PrivaniaActivity) mHostActivity).getThemeHelper().getSelectableBackgroundResourceId());
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mLoading.setStatus(1);
		updateLoadingIndicators();

		getLoaderManager().initLoader(0, null, this);
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		// The cursor is moved to the clicked position before its fields are copied.
		Cursor c = mCursorAdapter.getCursor();
		if (c != null) {
			c.moveToPosition(position);
			// Hosts that are a NewsBaseActivity show the item themselves; any other host opens
			// NewsItemActivity with the same fields as extras.
			if (mHostActivity instanceof NewsBaseActivity) {
				((NewsBaseActivity) mHostActivity).onNewsItemSelected(getNewsDatasFromCurosr(c), false);
			} else {
				Intent intent = new Intent();
				intent.setClass(mHostActivity, NewsItemActivity.class);
				intent.putExtras(getNewsDatasFromCurosr(c));
				startActivity(intent);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Showing the list clears the scheduled news notification alarm.
		NotificationScheduleHelper.clearNewsNotificationAlarm(getActivity());
	}

	@Override
	public void onDestroy() {
		if (mApiLoader != null) {
			mApiLoader.removeListener(this);
			mApiLoader = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mHostActivity = null;
	}

	@SuppressWarnings("deprecation")
	private void updateLoadingIndicators() {
		if (mLoading.isActionBarLoading()) {
			((PrivaniaActivity) mHostActivity).refresh(true);
		} else {
			((PrivaniaActivity) mHostActivity).refresh(false);
		}

		if (mLoading.isListViewLoading()) {
			setListShown(false);
		} else {
			setListShown(true);
		}
	}

	/**
	 * Copies the current row into a Bundle by index, so the indices must match
	 * News.NewsQuery.PROJECTION. Index 0 is not copied, and the caller must position the cursor
	 * first.
	 */
	public static Bundle getNewsDatasFromCurosr(Cursor c) {
		Bundle datas = new Bundle();
		datas.putInt("news_id", c.getInt(1));
		datas.putString("domain", c.getString(2));
		datas.putString("url", c.getString(3));
		datas.putString("language", c.getString(4));
		datas.putInt("sp_tid", c.getInt(5));
		datas.putInt("eid", c.getInt(6));
		datas.putInt("pid1", c.getInt(7));
		datas.putInt("pid2", c.getInt(8));
		datas.putString("image_url", c.getString(9));
		datas.putString("image_url_128", c.getString(10));
		datas.putString("image_url_96", c.getString(11));
		datas.putString("image_url_64", c.getString(12));
		datas.putString("headline1", c.getString(13));
		datas.putString("headline2", c.getString(14));
		datas.putInt("published", c.getInt(15));
		datas.putString("leading", c.getString(16));
		datas.putInt("status", c.getInt(17));
		return datas;
	}
}
