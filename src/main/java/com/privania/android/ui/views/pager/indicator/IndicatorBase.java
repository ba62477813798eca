/*
 * Base of the pager indicators: follows a ViewPager's scrolling, hands the page events on to an
 * optional listener and redraws when the pager's adapter changes.
 */
package com.privania.android.ui.views.pager.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

abstract class IndicatorBase extends View implements PageIndicatorListener {

	protected ViewPager mViewPager;
	protected int mCurrentPage;
	protected float mPageOffset;
	private int mScrollState;
	private ViewPager.OnPageChangeListener mListener;
	private PagerAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidate();
		}
	};

	IndicatorBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager pager) {
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = pager;
		if (pager != null) {
			pager.addOnPageChangeListener(this);
			mCurrentPage = pager.getCurrentItem();
		}
		invalidate();
	}

	/** Sets the adapter on the pager this indicator follows. */
	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
			mAdapter = null;
		}
		if (mViewPager != null) {
			mViewPager.setAdapter(adapter);
			if (adapter != null) {
				adapter.registerDataSetObserver(mObserver);
				mAdapter = adapter;
			}
			mCurrentPage = mViewPager.getCurrentItem();
			mPageOffset = 0;
		}
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setCurrentItem(int item) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(item);
			mCurrentPage = item;
			invalidate();
		}
	}

	protected int getCount() {
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPageOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
