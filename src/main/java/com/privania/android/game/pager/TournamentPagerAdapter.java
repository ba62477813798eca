/*
 * Supplies seven tournament pages, in order: standings, news, finished events, upcoming events,
 * teams, top scorers and cards. Each new fragment receives a fresh copy of the caller's arguments.
 * Pages 2 and 3 use one event-list fragment class and differ only by the status_type value added
 * to their copy. Titles are read from string resources through the stored context, and
 * getPageTitleText returns them as Strings for the title indicator.
 */
package com.privania.android.game.pager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.privania.android.R;
import com.privania.android.ui.fragments.cards.CardsListFragment;
import com.privania.android.ui.fragments.news.NewsListFragment;
import com.privania.android.ui.fragments.eventlist.TournamentEventsFragment;
import com.privania.android.ui.fragments.teams.BaseTeamsListFragment;
import com.privania.android.ui.fragments.topscorers.TopscorersTournamentFragment;
import com.privania.android.ui.fragments.tournaments.StandingsFragment;
import com.privania.android.ui.views.pager.indicator.PagerTitleProvider;

/**
 * Supplies the tournament pages: standings, news, finished and upcoming events, teams,
 * top scorers and cards.
 */
public class TournamentPagerAdapter extends FragmentStatePagerBase implements PagerTitleProvider {
    /**
     * Template bundle for every page; it is never passed on directly, so per-page additions cannot
     * leak between pages.
     */
    private final Bundle arguments;
    private final Context context;

    public TournamentPagerAdapter(Context context, FragmentManager fragmentManager, Bundle arguments) {
        super(fragmentManager);
        this.arguments = arguments;
        this.context = context;
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        // A new bundle per call means the finished and notstarted keys set below never touch the
        // stored arguments. Missing arguments become an empty bundle.
        Bundle bundle= arguments != null ? new Bundle(arguments) : new Bundle();
        switch (position) {
            case 0:
                fragment = new StandingsFragment();
                break;
            case 1:
                fragment = new NewsListFragment();
                break;
            case 2:
                fragment = new TournamentEventsFragment();
                // These status_type values match the ones the events widget filters its query on.
                bundle.putString("status_type","finished");
                break;
            case 3:
                fragment = new TournamentEventsFragment();
                bundle.putString("status_type","notstarted");
                break;
            case 4:
                fragment = new BaseTeamsListFragment();
                break;
            case 5:
                fragment = new TopscorersTournamentFragment();
                break;
            case 6:
                fragment = new CardsListFragment();
                break;
            default:
                // Positions beyond 6 return null before any arguments are attached.
                return null;
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getPageTitleText(int position) {
        // Safe cast because getPageTitle builds its result as a String, defaulting to empty.
        return (String) getPageTitle(position);
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in createFragment and getPageTitle; a larger count would
        // give the pager a null fragment.
        return 7;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Stays empty for any position outside 0 to 6.
        String title = "";
        Resources resources = context.getResources();
        switch (position) {
            case 0:
                title = resources.getString(R.string.game_standings);
                break;
            case 1:
                title = resources.getString(R.string.label_news);
                break;
            case 2:
                title = resources.getString(R.string.games_filter_finished);
                break;
            case 3:
                title = resources.getString(R.string.game_upcoming);
                break;
            case 4:
                title = resources.getString(R.string.default_label_teams);
                break;
            case 5:
                title = resources.getString(R.string.game_topscorers);
                break;
            case 6:
                title = resources.getString(R.string.game_cards);
                break;
        }
        return title;
    }
}
