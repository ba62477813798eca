package com.privania.android.ui.fragments.system;

/**
 * Callbacks interface that all activities using this fragment must implement.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     *
     * @param currentPosition    The position of the newly selected item.
     * @param previousPosition   The position of the previously selected item.
     */
     void onNavigationDrawerItemSelected(int currentPosition, int previousPosition);
}
