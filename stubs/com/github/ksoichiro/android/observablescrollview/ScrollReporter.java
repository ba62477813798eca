/* Part of the ObservableScrollView stand-in: turns touches and scroll positions into the callbacks' calls. */
package com.github.ksoichiro.android.observablescrollview;

import android.view.MotionEvent;

final class ScrollReporter {

	ObservableScrollViewCallbacks mCallbacks;
	private boolean mDragging;
	private boolean mFirstScroll;
	private int mScrollY;
	private int mDownScrollY;

	void onTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDragging = mFirstScroll = true;
				mDownScrollY = mScrollY;
				if (mCallbacks != null) mCallbacks.a();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!mDragging) break;
				mDragging = mFirstScroll = false;
				if (mCallbacks != null) {
					mCallbacks.a(mScrollY > mDownScrollY ? q.FINISHED_UP : mScrollY < mDownScrollY ? q.FINISHED_DOWN : q.STOP);
				}
				break;
		}
	}

	void onScroll(int scrollY) {
		if (scrollY == mScrollY && !mFirstScroll) return;
		mScrollY = scrollY;
		if (mCallbacks != null) mCallbacks.a(scrollY, mFirstScroll, mDragging);
		mFirstScroll = false;
	}
}
