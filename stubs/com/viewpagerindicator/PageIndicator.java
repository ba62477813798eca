/* Stand-in for ViewPagerIndicator's PageIndicator: a view that follows a ViewPager. */
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator {

	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	/** The listener gets the pager's page changes through the indicator. */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
