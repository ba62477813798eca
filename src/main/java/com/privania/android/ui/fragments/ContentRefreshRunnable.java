package com.privania.android.ui.fragments;

/**
 * A tartalom SwipeRefreshLayout frissítési jelzőjét állítja be.
 */
class ContentRefreshRunnable implements Runnable {
	/**
     * A fragment, amelynek a tartalom frissítő nézetét állítja.
     */
    final BaseFragment fragment;
	/**
     * A frissítés kívánt állapota.
     */
    final boolean refreshing;
	/**
	 * Az osztály konstruktora.
	 */
	ContentRefreshRunnable(BaseFragment context, boolean status) {
        this.fragment = context;
        this.refreshing = status;
    }
	@Override
	public void run() {
		if (fragment.contentSwipeRefresh != null) {
			fragment.contentSwipeRefresh.setRefreshing(refreshing);
		}
	}
}
