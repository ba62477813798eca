/*
 * Base list screen that finds the ListView in the content container, attaches a subclass-supplied
 * cursor adapter, and pushes each loaded cursor into that adapter. bindViews builds the list.
 * onDestroyView and reload tear it down again in the same order: first the loader, then the
 * adapter, then the listeners and the added header and footer views. When the fragment is
 * scrollable, addHeaderPadding adds a fake header and a fake footer and registers the fragment
 * with the ObservableListView. a() then stretches the footer once per loaded cursor. Scroll
 * callbacks and offsets are forwarded to the ObservableListView only while isScrollable() is true.
 */
package com.privania.android.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.h;
import com.privania.android.R;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.ui.views.pager.PagerScrollCallback;

public abstract class ObservableListFragment extends BaseFragment implements AdapterView.OnItemClickListener, h, PagerScrollCallback {

	private ListView listView;
	private BaseCursorAdapter2 adapter;
	private View headerView;
	/**
	 * Inflated lazily in addHeaderPadding; reload removes these views from the list but keeps the
	 * references, so they are reused on the next bind.
	 */
	private View fakeHeaderView;
	private View fakeFooterView;
	/**
	 * Limits footer sizing in a() to one pass; cleared by onCursorLoaded, by bindViews when
	 * scrollable, and when onDestroyView drops the fake header.
	 */
	private boolean footerAdjusted = false;

	@Override
	public void onLoadFinished (Loader loader, Object data) {
		// Loaders of this fragment must deliver a Cursor, otherwise this cast throws
		// ClassCastException.
		onCursorLoaded(loader, (Cursor) data);
	}

	@Override
	public void onItemClick (AdapterView<?> adapter, View v, int position, long id) {}

	@Override
	protected int getLayoutRes () {
		return R.layout.fragment_default_list;
	}

	@Override
	public void onCursorLoaded (Loader loader, Cursor cursor) {
		// The adapter is null when createAdapter returned null or after teardown, so the cursor is
		// then only passed to the superclass.
		if (adapter != null) {
			adapter.setDataCursor(cursor);
		}

		super.onCursorLoaded(loader, cursor);

		refreshMenu();

		// A new cursor can change the item count, so the footer height must be computed again on
		// the next a() call.
		footerAdjusted = false;
	}

	@Override
	public void onLoaderReset (Loader loader) {
		super.onLoaderReset(loader);

		if (adapter != null) {
			// Clearing the cursor before detaching the adapter keeps the list from binding rows
			// against the reset cursor.
			adapter.setDataCursor(null);
		}

		if (listView != null) {
			listView.setAdapter(null);
		}

		refreshMenu();
	}

	@Override
	public void onDestroyView () {

		FragmentActivity activity = getActivity();

		// The loader is destroyed first, so no further load callback can hand a cursor to the
		// adapter while the views are being released.
		activity.getSupportLoaderManager().destroyLoader(getLoaderId());

		destroyLoaders();

		if (adapter != null) {
			adapter.setDataCursor(null);
			adapter = null;
		}

		if (listView != null) {
			listView.setOnItemClickListener(null);

			if (listView instanceof ObservableListView) {
				((ObservableListView) listView).setLayoutReadyListner(null);
			}

			if (headerView != null) {
				listView.removeHeaderView(headerView);
				headerView = null;
			}

			if (fakeHeaderView != null) {
				listView.removeHeaderView(fakeHeaderView);
				fakeHeaderView = null;
				footerAdjusted = false;
			}

			if (fakeFooterView != null) {
				listView.removeFooterView(fakeFooterView);
				fakeFooterView = null;
			}
		}

		listView = null;

		super.onDestroyView();
	}

	protected View createHeaderView () {
		return null;
	}

	@Override
	protected void bindViews () {
		super.bindViews();

		// The lookup is limited to the content container; a missing view and a view of the wrong
		// type each throw a RuntimeException.
		View view = getContentContainer().findViewById(R.id.fragment_listview);

		if (view == null)
			throw new RuntimeException("Your content must have a ListView whose  id attribute is " +
					"'android.R.id.fragment_listview'");

		if (!(view instanceof ListView))
			throw new RuntimeException("Content has view with id attribute " +
					"'android.R.id.fragment_listview' that is not a ListView class");

		listView = (ListView) view;

		// May be null; every later use of adapter checks for that.
		adapter = createAdapter();

		headerView = createHeaderView();

		// Fake header padding is added before createHeaderView's header, so the fake header is the
		// first row of the list.
		if (isScrollable()) {
			footerAdjusted = false;
			addHeaderPadding();
		}

		if (headerView != null)
			listView.addHeaderView(headerView);

		listView.setEmptyView(null);
		// Each rebind creates a new adapter from createAdapter, so subclasses can switch adapter
		// types between reloads.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void reload () {
		FragmentActivity activity = getActivity();

		activity.getSupportLoaderManager().destroyLoader(getLoaderId());

		destroyLoaders();

		listView.setAdapter(null);

		if (adapter != null) {
			adapter.setDataCursor(null);
			adapter = null;
		}

		if (listView != null) {
			listView.setOnItemClickListener(null);

			if (listView instanceof ObservableListView) {
				((ObservableListView) listView).setLayoutReadyListner(null);
			}

			if (headerView != null) {
				listView.removeHeaderView(headerView);
				headerView = null;
			}

			// Unlike onDestroyView, this keeps fakeHeaderView and fakeFooterView so
			// addHeaderPadding can add them again.
			if (fakeHeaderView != null) {
				listView.removeHeaderView(fakeHeaderView);
			}

			if (fakeFooterView != null) {
				listView.removeFooterView(fakeFooterView);
			}
		}

		listView = null;

		super.reload();
	}

	protected abstract BaseCursorAdapter2 createAdapter ();

	protected ListView getListView () {
		return listView;
	}

	protected Cursor getCursor () {
		// Returns null when no adapter is bound.
		return adapter != null ? adapter.getDataCursor() : null;
	}

	protected Adapter getAdapter () {
		return adapter;
	}

	@Override
	@SuppressLint("InflateParams")
	public void addHeaderPadding () {
		super.addHeaderPadding();

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// getDimension returns pixels, so this height is used directly as the refresh indicator's
		// start offset.
		int fakeContentHeight = (int) getResources().getDimension(R.dimen.event_header_fake_height);

		if (fakeHeaderView == null) {
			fakeHeaderView =
					getLayoutInflater(null)
							.inflate(R.layout.event_header_fake, null, false);
		}

		if (fakeFooterView == null) {
			fakeFooterView =
					getLayoutInflater(null)
							.inflate(R.layout.event_footer_fake, null, false);
		}

		// addHeaderPadding adds the views without checking, so it must run once per bind on a list
		// that does not already hold them.
		listView.addHeaderView(fakeHeaderView);
		listView.addFooterView(fakeFooterView);

		if (listView instanceof ObservableListView) {
			((ObservableListView) listView).setLayoutReadyListner(this);
		}

		// The spinner's travel runs from the fake header height to 64dp below it; at density 2.0
		// that is 128 more pixels.
		getContentSwipeRefresh().setProgressViewOffset(
				false,
				fakeContentHeight,
				fakeContentHeight + (int) (64 * metrics.density));

		getEmptySwipeRefresh().setProgressViewOffset(
				false,
				fakeContentHeight,
				fakeContentHeight + (int) (64 * metrics.density));
	}

	// Sizes the fake footer so that a short list still fills the visible area
	@Override
	public void a () {

		// Nothing to size before the list is bound and the fake footer exists.
		if (listView == null || fakeFooterView == null) {
			return;
		}

		if (footerAdjusted) {
			return;
		}

		footerAdjusted = true;

		Resources resources = getResources();

		int indicatorHeight = (int) resources.getDimension(R.dimen.viewpager_indicator_height);

		int actionbarHeight = (int) resources.getDimension(R.dimen.action_bar_default_height_material);

		// getCount includes header and footer rows, so they are subtracted to get the number of
		// data rows.
		int itemCount = listView.getCount();

		int listHeight = listView.getHeight();

		int actualItemCount = itemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();

		int firstItemHeight;

		try {

			// The content height is estimated from the first visible data row only, so all rows
			// are assumed to be as tall as that one; a missing child makes this throw, and the
			// estimate then falls to 0.
			firstItemHeight =
					listView
							.getChildAt(listView.getHeaderViewsCount()).getHeight();

		} catch (Exception e) {

			firstItemHeight = 0;
		}

		int actualContentHeight = actualItemCount * firstItemHeight;

		int fakeViewHeight;

		// Example: listHeight 1000, action bar 56, indicator 48, and 3 rows of 100 give 300 + 48
		// <= 944, so the footer gets 1000 - 56 - 48 - 300 = 596.
		if (actualContentHeight + indicatorHeight <= listHeight - actionbarHeight) {

			fakeViewHeight = listHeight - actionbarHeight - indicatorHeight - actualContentHeight;

		} else if (actualContentHeight > listHeight) {

			// Content taller than the list, for example 1100 against 1000, needs no filler.
			fakeViewHeight = 0;

		} else {

			// In between, for example content of 920 against a list of 1000, the footer gets 80.
			fakeViewHeight = listHeight - actualContentHeight;
		}

		View view =
				fakeFooterView
						.findViewById(R.id.fake_view_for_minimal_scrolling_height);

		if (view != null) {

			// The filler view's parent in the footer layout must be a LinearLayout for this cast
			// to hold.
			LinearLayout.LayoutParams layoutParams =
					(LinearLayout.LayoutParams) view.getLayoutParams();
			layoutParams.height = fakeViewHeight;

			view.requestLayout();
		}
	}

	@Override
	public void setScrollCallbacks (ObservableScrollViewCallbacks callbacks) {
		// Non-scrollable screens ignore scroll callbacks entirely.
		if (!isScrollable())
			return;

		super.setScrollCallbacks(callbacks);

		// When scrollable, the layout must supply an ObservableListView, or this cast fails.
		ObservableListView listView = (ObservableListView) getListView();

		// The callbacks object serves as the activity when it is one; otherwise the host activity
		// is used.
		Activity activity = callbacks instanceof Activity ? (Activity) callbacks : getActivity();

		if (activity == null)
			return;

		// Null callbacks also clear the touch interception group, detaching the list from the
		// activity's event container.
		if (callbacks != null)
			listView.setTouchInterceptionViewGroup((ViewGroup) activity.findViewById(R.id.event_container));
		else
			listView.setTouchInterceptionViewGroup(null);

		listView.setScrollViewCallbacks(callbacks);
	}

	@Override
	public void scrollToOffset (float offset) {
		if (!isScrollable())
			return;

		super.scrollToOffset(offset);

		// Places item 0 offset pixels above the top; for example, offset 120 puts its top at -120.
		getListView().setSelectionFromTop(0, (int) -offset);
	}

}
