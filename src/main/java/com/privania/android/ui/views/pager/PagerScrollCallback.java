/*
 * Pager content reports its scroll offset and current scrollable view to the holder through two
 * methods.
 */
package com.privania.android.ui.views.pager;

import com.github.ksoichiro.android.observablescrollview.n;

/**
 * A simple callback interface to get scroll updates from the scrollable
 * content shown inside a pager.
 */

public interface PagerScrollCallback {

	public void setScrollProgress(float positionOffset);
	public void setScrollableView(n scrollableView);

}
