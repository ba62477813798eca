package com.privania.android.ui.views;

/** Something that rebuilds its state from its current data. */
public interface Refreshable {

	void refresh();
}
