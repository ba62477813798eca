/* Stand-in for ViewPagerIndicator's TabPageIndicator: a scrolling row of tabs titled from the adapter; a tab opens its page, the current one is selected and kept in view. */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private final PagerLink mLink = new PagerLink(this::select);
	private final LinearLayout mTabs;
	private int mSelected = -1;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		setViewPager(view, -1);
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		mTabs.removeAllViews();
		mSelected = -1;
		mLink.mPager = view;
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		// A pager without an adapter gives no tabs here, whereas the real indicator throws
		// IllegalStateException from setViewPager.
		for (int i = 0; i < mLink.getCount(); i++) {
			final int page = i;
			TextView tab = new TextView(getContext());
			tab.setText(mLink.getTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding / 2, padding, padding / 2);
			tab.setOnClickListener(v -> mLink.mPager.setCurrentItem(page));
			mTabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		mLink.setViewPager(view, initialPosition);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mLink.mListener = listener;
	}

	private void select() {
		int selected = Math.round(mLink.mPage + mLink.mOffset);
		if (selected == mSelected) return;
		mSelected = selected;
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			TextView tab = (TextView) mTabs.getChildAt(i);
			tab.setSelected(i == selected);
			tab.setTypeface(null, i == selected ? Typeface.BOLD : Typeface.NORMAL);
			if (i == selected) {
				post(() -> smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0));
			}
		}
	}
}
