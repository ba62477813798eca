/* Stand-in for ObservableScrollView's ObservableScrollView: a ScrollView that reports its scrolls and touches to the callbacks. */
package com.github.ksoichiro.android.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

	private final ScrollReporter mReporter = new ScrollReporter();

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
		mReporter.mCallbacks = callbacks;
	}

	/** Accepted for the callers; the touch stays with this view. */
	public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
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

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		mReporter.onScroll(t);
	}
}
