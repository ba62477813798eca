/*
 * ViewPager subclass adding no behaviour; its constructors pass the context, and a layout's
 * attributes, to super.
 */
package com.privania.android.ui.views.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomViewPager extends ViewPager {

	protected CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
