/*
 * Pager content reports its scroll offset and current scrollable view to the holder through two
 * methods.
 */
package com.privania.android.ui.views.pager;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

/**
 * A simple callback interface to get scroll updates from the scrollable
 * content shown inside a pager.
 */

public interface PagerScrollCallback {

	public void scrollToOffset(float positionOffset);
	public void setScrollCallbacks(ObservableScrollViewCallbacks scrollCallbacks);

	/** The holder's name for scrollToOffset. */
	default void setHeaderOffset(float offset) {
		scrollToOffset(offset);
	}

}
