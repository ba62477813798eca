/*
 * Lets a host ask a fragment to refresh its data, as NewsListFragment does.
 */
package com.privania.android.fragment;

public interface IReloadFramgentData {
	void reloadFragment();
}
