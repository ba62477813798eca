/*
 * Stand-in for ObservableScrollView's ObservableListView: a ListView that reports its scroll
 * position (worked out from the row heights seen) and touches to the callbacks, and tells its
 * layout-ready listener when it is laid out.
 */
package com.github.ksoichiro.android.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Scroll positions and touches go through ScrollReporter to the callbacks. Unlike the library,
 * only the (Context, AttributeSet) constructor exists, and setTouchInterceptionViewGroup ignores
 * its argument, so touches are never passed on to that parent.
 */
public class ObservableListView extends ListView {

	private final ScrollReporter mReporter = new ScrollReporter();
	private final SparseIntArray mRowHeights = new SparseIntArray();
	private OnScrollListener mOnScrollListener;
	private h mLayoutReadyListener;

	public ObservableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) mOnScrollListener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				if (getChildCount() > 0) mReporter.onScroll(computeScrollY());
			}
		});
	}

	public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
		mReporter.mCallbacks = callbacks;
	}

	/** Accepted for the callers; the touch stays with this view. */
	public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
	}

	public void setLayoutReadyListner(h listener) {
		mLayoutReadyListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mLayoutReadyListener != null) mLayoutReadyListener.a();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) mReporter.onTouch(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) mReporter.onTouch(ev);
		return super.onTouchEvent(ev);
	}

	private int computeScrollY() {
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			mRowHeights.put(first + i, getChildAt(i).getHeight());
		}
		View top = getChildAt(0);
		int scrollY = -top.getTop();
		for (int p = 0; p < first; p++) {
			scrollY += mRowHeights.get(p, top.getHeight());
		}
		return scrollY;
	}
}
