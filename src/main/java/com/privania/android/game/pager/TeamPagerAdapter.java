/*
 * Supplies five team pages: news, finished events, upcoming events, top scorers and cards. Each
 * fragment gets its own copy of the caller's arguments. The two event pages use the same fragment
 * class and are told apart by a status_type key added to that copy. Titles come from string
 * resources, and getPageTitleText returns the same titles as Strings for the PagerTitleProvider
 * contract.
 */
package com.privania.android.game.pager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.privania.android.R;
import com.privania.android.ui.fragments.cards.CardsFragment;
import com.privania.android.ui.fragments.eventlist.TeamEventsFragment;
import com.privania.android.ui.fragments.news.NewsFragment;
import com.privania.android.ui.fragments.topscorers.TopscorersTeamFragment;
import com.privania.android.ui.views.pager.indicator.PagerTitleProvider;

/**
 * Supplies the team pages: news, finished and upcoming events, top scorers and cards.
 */
public class TeamPagerAdapter extends FragmentStatePagerBase implements PagerTitleProvider {
    /**
     * Caller's arguments, shared by every page; fragments only ever receive copies of them.
     */
    private final Bundle arguments;
    private final Context context;

    public TeamPagerAdapter(Context context, FragmentManager fragmentManager, Bundle arguments) {
        super(fragmentManager);
        this.arguments = arguments;
        this.context = context;
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        // Copying keeps the status_type added for one page out of the stored arguments and out of
        // the other pages. Null arguments give an empty bundle.
        Bundle bundle= arguments != null ? new Bundle(arguments) : new Bundle();
        switch (position) {
            case 0:
                fragment = new NewsFragment();
                break;
            case 1:
                fragment = new TeamEventsFragment();
                // The same fragment class backs pages 1 and 2; this key alone decides whether it
                // lists finished or not-started events.
                bundle.putString("status_type","finished");
                break;
            case 2:
                fragment = new TeamEventsFragment();
                bundle.putString("status_type","notstarted");
                break;
            case 3:
                fragment = new TopscorersTeamFragment();
                break;
            case 4:
                fragment = new CardsFragment();
                break;
            default:
                // Returns before setArguments, so an out-of-range position yields null instead of
                // a fragment.
                return null;
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getPageTitleText(int position) {
        // The cast holds because getPageTitle here always returns a String, which is empty for
        // unknown positions.
        return (String) getPageTitle(position);
    }

    @Override
    public int getCount() {
        // Kept in step with the five cases in createFragment and getPageTitle.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 to 4 keep this empty title.
        String title = "";
        Resources resources = context.getResources();
        switch (position) {
            case 0:
                title = resources.getString(R.string.label_news);
                break;
            case 1:
                title = resources.getString(R.string.games_filter_finished);
                break;
            case 2:
                title = resources.getString(R.string.game_upcoming);
                break;
            case 3:
                title = resources.getString(R.string.game_topscorers);
                break;
            case 4:
                title = resources.getString(R.string.game_cards);
                break;
        }
        return title;
    }
}
