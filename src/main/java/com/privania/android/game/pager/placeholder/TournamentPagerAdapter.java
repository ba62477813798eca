/*
 * Single-page adapter that always shows one team events list, built from a copy of the supplied
 * arguments. The title is a fixed literal that does not depend on the position.
 */
package com.privania.android.game.pager.placeholder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.privania.android.game.pager.FragmentStatePagerBase;
import com.privania.android.ui.fragments.eventlist.TeamEventsFragment;
import com.privania.android.ui.views.pager.indicator.PagerTitleProvider;

/**
 * Single-page pager that shows one event list.
 */
public class TournamentPagerAdapter extends FragmentStatePagerBase implements PagerTitleProvider {
    private final Bundle arguments;

    public TournamentPagerAdapter(FragmentManager fragmentManager, Bundle arguments) {
        super(fragmentManager);
        this.arguments = arguments;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position is ignored; with a count of 1 the pager only asks for position 0.
        return "*title page 1";
    }

    @Override
    public Fragment createFragment(int position) {
        // The fragment gets a separate copy and no status_type is added, so it sees only the keys
        // the caller supplied.
        Bundle bundle = arguments != null ? new Bundle(arguments) : new Bundle();
        Fragment fragment = new TeamEventsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getPageTitleText(int position) {
        return (String) getPageTitle(position);
    }
}
