/*
 * Marker interface that adds nothing to ViewPager.OnPageChangeListener's page-change callbacks.
 */
package com.privania.android.ui.views.pager.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicatorListener extends ViewPager.OnPageChangeListener {
	
}
