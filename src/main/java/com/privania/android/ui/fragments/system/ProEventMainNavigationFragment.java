/*
 * Second navigation drawer for the PRO Event menu. It loads its own menu URI under its own loader
 * id and preference key, opens from the END edge, and starts at position 1. It sends its own
 * analytics event on the first open.
 */
package com.privania.android.ui.fragments.system;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;

import com.google.android.gms.analytics.HitBuilders;
import com.privania.android.Privania;
import com.privania.android.database.tables.LinksProjection;
import com.privania.android.database.tables.MainMenuContract;

public class ProEventMainNavigationFragment extends BaseNavigationDrawerFragment {

    @Override
    protected String getPreferenceKey() {
        // A key separate from the main drawer's, so each drawer keeps its own stored flag.
        return "proevent_navdr_learned";
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader loader = new CursorLoader(getActivity(), MainMenuContract.getProEventMainMenuUri(),
                LinksProjection.PROJECTION, null, null, null);
        loader.setUpdateThrottle(200L);
        return loader;
    }

    @Override
    protected int getLoaderId() {
        // Overrides the base loader id, so this drawer's cursor is held under an id of its own.
        return 200000001;
    }

    @Override
    protected void onFirstDrawerOpened() {
        Context context = getActivity() != null ? getActivity() : Privania.getAppContext();
        Privania.getTracker().sendEvent(context,
                new HitBuilders.EventBuilder("User Interface", "PRO Event navigation drawer open"),
                null, null);
    }

    @Override
    protected int getDefaultPosition() {
        // Default drawer position handed to the base class in place of its own.
        return 1;
    }

    @Override
    protected int getDrawerGravity() {
        // Gravity.END puts this drawer on the trailing edge, which is the right side in
        // left-to-right layouts.
        return Gravity.END;
    }
}
