/*
 * Part of the ViewPagerIndicator stand-in: follows a pager for an indicator (page, scroll offset,
 * titles from a TitleProvider or the adapter's page titles) and hands page changes on to the
 * indicator's listener.
 */
package com.viewpagerindicator;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Keeps page and offset for its indicator from the pager's callbacks, reruns the redraw callback
 * on each change and passes every callback on to mListener; getTitle needs setViewPager called
 * first.
 */
final class PagerLink implements ViewPager.OnPageChangeListener {

	private final Runnable mOnChange;
	ViewPager mPager;
	ViewPager.OnPageChangeListener mListener;
	int mPage;
	float mOffset;

	PagerLink(Runnable onChange) {
		mOnChange = onChange;
	}

	void setViewPager(ViewPager pager, int initialPosition) {
		if (mPager != null) mPager.removeOnPageChangeListener(this);
		mPager = pager;
		pager.addOnPageChangeListener(this);
		if (initialPosition >= 0) pager.setCurrentItem(initialPosition);
		mPage = pager.getCurrentItem();
		mOffset = 0;
		mOnChange.run();
	}

	int getCount() {
		PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	CharSequence getTitle(int position) {
		PagerAdapter adapter = mPager.getAdapter();
		CharSequence title = adapter instanceof TitleProvider ? ((TitleProvider) adapter).getTitle(position)
				: adapter.getPageTitle(position);
		return title == null ? "" : title;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mPage = position;
		mOffset = positionOffset;
		mOnChange.run();
		if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		if (mOffset == 0) {
			mPage = position;
			mOnChange.run();
		}
		if (mListener != null) mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) mListener.onPageScrollStateChanged(state);
	}
}
