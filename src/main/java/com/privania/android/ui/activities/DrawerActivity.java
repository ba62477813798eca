/*
 * Base activity with a navigation drawer. After HostActivity inflates the layout, it finds the
 * BaseNavigationDrawerFragment and binds it to the DrawerLayout. The options menu, the settings
 * action and the back key all check the drawer first.
 */
package com.privania.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.ui.content.ContentView;
import com.privania.android.ui.fragments.system.BaseNavigationDrawerFragment;
import com.privania.android.ui.fragments.system.NavigationDrawerCallbacks;

public abstract class DrawerActivity extends HostActivity implements NavigationDrawerCallbacks {
    private BaseNavigationDrawerFragment drawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The drawer lookups depend on the layout that HostActivity.onCreate sets as the content
        // view, so they must come after this call.
        super.onCreate(savedInstanceState);

        // Subclass layouts must contain both R.id.navigation_drawer and R.id.drawer_layout, or the
        // setUp call fails.
        drawerFragment = (BaseNavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);

        drawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open, the superclass menu handling is skipped, yet true is returned
        // so the menu is still displayed.
        if (!drawerFragment.isDrawerOpen()) {
            return super.onCreateOptionsMenu(menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.action_settings:
                // The settings tap is logged as an analytics event before SettingsActivity is
                // opened.
                Privania.getAnalytics().trackEvent(this, new HitBuilders.EventBuilder("User Interface", "Settings")
                        .setLabel("Action button"), null, null);

                final Intent homeScreen = new Intent();
                homeScreen.setClass(this, SettingsActivity.class);
                startActivity(homeScreen);

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; it leaves the screen only when no drawer was closed.
        if (!closeNavigationDrawer()) {
            super.onBackPressed();
        }
    }

    public boolean closeNavigationDrawer() {
        return drawerFragment != null && drawerFragment.closeDrawerIfOpen();
    }

    public boolean isNavigationDrawerOpen() {
        return drawerFragment != null && drawerFragment.isDrawerOpen();
    }

    /**
     * @return the drawer fragment
     */
    public BaseNavigationDrawerFragment getNavigationDrawer() {
        return drawerFragment;
    }

    /** Stops, clears and destroys a pane's screen; gives null for the field that held it. */
    protected ContentView release(ContentView view) {
        if (view != null) {
            view.onStop();
            view.clearContent();
            view.onDestroy();
        }
        return null;
    }
}
