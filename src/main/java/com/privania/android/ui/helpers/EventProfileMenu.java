/*
 * Builds the event profile's section spinner with six entries, each tying a key to a class, the
 * same argument bundle and a label from resources, shown in event_profile_fragment_container.
 */
package com.privania.android.ui.helpers;

import android.content.res.Resources;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.privania.android.R;
import com.privania.android.fragment.EventProfileIncidents;
import com.privania.android.fragment.EventProfileLineups;
import com.privania.android.fragment.EventProfileStandings;
import com.privania.android.fragment.EventProfileStats;
import com.privania.android.fragment.EventProfileTopscorers;
import com.privania.android.ui.EventFixturesActivity;
import com.privania.android.util.SpinnerManager;

public class EventProfileMenu extends SpinnerManager {

	private final Bundle mArguments;
	private final boolean mVideo;
	
    /**
     * The arguments are stored before setupMenu runs, because every entry is added with them.
     */
    public EventProfileMenu(SherlockFragmentActivity activity, Bundle arguments, boolean video) {
    	super(activity, R.id.event_profile_fragment_container);
    	
    	mArguments = arguments;
    	mVideo = video;
        setupMenu();
    }

    /**
     * Setup top level menu.
     */
    private final void setupMenu() {
        
        Resources res = mActivity.getResources();
		Bundle arguments = mArguments;
        
        add("incidents", EventProfileIncidents.class, arguments, res.getString(R.string.label_game_details));
        add("lineup", EventProfileLineups.class, arguments, res.getString(R.string.game_lineup));
        add("standings", EventProfileStandings.class, arguments, res.getString(R.string.game_standings));
        add("stats", EventProfileStats.class, arguments, res.getString(R.string.game_statistics));
        add("topscorers", EventProfileTopscorers.class, arguments, res.getString(R.string.game_topscorers));
        // Fixtures is the only entry added with the extra true argument.
        add("fixtures", EventFixturesActivity.class, arguments, res.getString(R.string.game_previous), true);
        
    }
}
