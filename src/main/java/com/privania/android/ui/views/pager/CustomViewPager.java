/*
 * ViewPager subclass adding no behaviour; its protected constructor passes null to super.
 */
package com.privania.android.ui.views.pager;

import android.support.v4.view.ViewPager;

public class CustomViewPager extends ViewPager {

	protected CustomViewPager() {
		super(null);
	}

}
