/* Part of the ViewPagerIndicator stand-in: a drawn indicator that follows its pager through a PagerLink and redraws on each change. */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

abstract class LinkedIndicator extends View implements PageIndicator {

	final PagerLink mLink = new PagerLink(this::invalidate);

	LinkedIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mLink.setViewPager(view, -1);
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		mLink.setViewPager(view, initialPosition);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mLink.mListener = listener;
	}
}
