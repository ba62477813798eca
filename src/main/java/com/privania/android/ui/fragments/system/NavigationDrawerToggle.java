/*
 * Drawer toggle that keeps the fragment's learned-drawer flag and the options menu in step with
 * the drawer. On each open it either records the first manual open in preferences or calls
 * onFirstDrawerOpened. On both open and close it invalidates the activity's menu, so
 * onCreateOptionsMenu can swap the drawer-open actions in or out.
 */
package com.privania.android.ui.fragments.system;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.privania.android.utils.PrefUtils;

class NavigationDrawerToggle extends ActionBarDrawerToggle {
    final MainNavigationFragment fragment;

    NavigationDrawerToggle(MainNavigationFragment fragment, Activity activity, DrawerLayout
            drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int
            closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // Drawer events can arrive after the fragment is removed, when getActivity would be null.
        if (!fragment.isAdded()) {
            return;
        }
        if (!fragment.userLearnedDrawer) {
            // The user manually opened the drawer. Remember this.
            fragment.userLearnedDrawer = true;
            PrefUtils.putBoolean(fragment.getActivity(), fragment.getPreferenceKey(), true);
        } else {
            fragment.onFirstDrawerOpened();
        }
        fragment.getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (!fragment.isAdded()) {
            return;
        }
        fragment.getActivity().supportInvalidateOptionsMenu();
    }
}
