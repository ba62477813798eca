/*
 * Main navigation drawer: a cursor loader reads menu rows from the main-menu content URI, a drawer
 * toggle links the host toolbar to the drawer layout, and an analytics event is sent the first
 * time the drawer opens. The base drawer class calls these hooks, and this class also hands it the
 * preference key it stores under.
 */
package com.privania.android.ui.fragments.system;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.database.tables.LinksProjection;
import com.privania.android.database.tables.MainMenuContract;
import com.privania.android.ui.activities.HostActivity;

public class MainNavigationFragment extends BaseNavigationDrawerFragment {

    public MainNavigationFragment() {
    }

    @Override
    protected String getPreferenceKey() {
        return "navigation_drawer_learned";
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader loader = new CursorLoader(getActivity(), MainMenuContract.getMainMenuUri(),
                LinksProjection.PROJECTION, null, null, null);
        // Throttling to 200 ms turns bursts of content changes into at most one reload per
        // interval.
        loader.setUpdateThrottle(200L);
        return loader;
    }

    @Override
    protected ActionBarDrawerToggle createDrawerToggle() {
        return new NavigationDrawerToggle(this, getActivity(), getDrawerLayout(), getToolbar(),
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
    }

    @Override
    protected void onFirstDrawerOpened() {
        // Falls back to the application context when the fragment is detached, so the event still
        // has a context to send with.
        Context c = getActivity() != null ? getActivity() : Privania.getAppContext();
        Privania.getTracker().sendEvent(c, new HitBuilders.EventBuilder(
                "User Interface", "Navigation drawer open")
                , null, null);
    }

    private Toolbar getToolbar() {
        // Casts without a check, so the host activity must be a HostActivity or a
        // ClassCastException is thrown.
        return ((HostActivity) getActivity()).getToolbar();
    }
}
