package com.privania.android.ui.fragments;

/**
 * Az üres állapot SwipeRefreshLayout frissítési jelzőjét állítja be.
 */
class SecondaryRefreshRunnable implements Runnable {
    /**
     * A fragment, amelynek az üres állapot frissítő nézetét állítja.
     */
    final BaseFragment fragment;
    /**
     * A frissítés kívánt állapota.
     */
    final boolean refreshing;
    /**
     * Az osztály konstruktora.
     */
    SecondaryRefreshRunnable(BaseFragment context, boolean status) {
        this.fragment = context;
        this.refreshing = status;
    }
    @Override
    public void run() {
        if (fragment.emptySwipeRefresh != null) {
            fragment.emptySwipeRefresh.setRefreshing(refreshing);
        }
    }
}
