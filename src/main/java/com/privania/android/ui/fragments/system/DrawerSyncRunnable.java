/*
 * Calls the fragment's drawerToggle.syncState once, when posted from setUp after the drawer layout
 * restores its state.
 */
package com.privania.android.ui.fragments.system;

class DrawerSyncRunnable implements Runnable {
    final BaseNavigationDrawerFragment outer;

    DrawerSyncRunnable(BaseNavigationDrawerFragment outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.drawerToggle.syncState();
    }
}
