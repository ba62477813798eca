/*
 * Builds a game's tab pager whose pages depend on the game status. setStatus fills pageTypes with
 * page ids in an order chosen by that status. createFragment and getPageTitle then map each
 * position through that list to a fragment class and a title. Each fragment gets its own copy of
 * the constructor arguments. getCount is the size of the list, so it stays 0 until setStatus is
 * called.
 */
package com.privania.android.game.pager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.privania.android.R;
import com.privania.android.ui.fragments.cards.GameCardsFragment;
import com.privania.android.ui.fragments.event.CommentaryFragment;
import com.privania.android.ui.fragments.event.EventLineupFragment;
import com.privania.android.ui.fragments.event.EventPreviousGamesFragment;
import com.privania.android.ui.fragments.event.EventProfileFragment;
import com.privania.android.ui.fragments.event.EventStatsFragment;
import com.privania.android.ui.fragments.event.FormationFragment;
import com.privania.android.ui.fragments.event.IncidentFragment;
import com.privania.android.ui.fragments.news.GameNewsFragment;
import com.privania.android.ui.fragments.topscorers.TopscorersEventFragment;
import com.privania.android.ui.fragments.tournaments.StandingsFragment;
import com.privania.android.ui.views.pager.indicator.PagerTitleProvider;

import java.util.ArrayList;

public class GamePagerAdapter extends FragmentStatePagerBase implements PagerTitleProvider {

    private final Bundle args;

    private final Context context;
    /**
     * Read from "prop_livestats". A value of 1 or 2 adds the commentary page (id 8) to the list.
     */
    private int liveStatsMode = 0;

    private String statusType;

    /**
     * Raw list of boxed Integer page ids. Position i in the pager shows the page whose id is at
     * index i.
     */
    private ArrayList pageTypes = new ArrayList();

    public GamePagerAdapter(Context context, FragmentManager fm, Bundle args) {
        super(fm);
        this.args = args;
        this.context = context;
        if(this.args != null)
            liveStatsMode = args.getInt("prop_livestats", 0);
    }

    // page ids: 0 incidents, 1 statistics, 2 lineup, 3 teams, 4 standings, 5 topscorers,
    // 6 previous games, 7 news, 8 commentary, 9 cards, 10 profile
    private void buildPageList(){
        boolean liveGame = liveStatsMode==2 || liveStatsMode==1;
        // A finished game opens on incidents with statistics and standings next. An in-progress
        // game puts profile fourth. Any other status, including null, starts with profile and
        // moves incidents near the end.
        if("finished".equals(statusType)){
            pageTypes.add(0);
            if(liveGame)
                pageTypes.add(8);
            pageTypes.add(1);
            pageTypes.add(4);
            pageTypes.add(2);
            pageTypes.add(3);
            pageTypes.add(5);
            pageTypes.add(9);
            pageTypes.add(6);
            pageTypes.add(7);
            pageTypes.add(10);
        } else if("inprogress".equals(statusType)) {
            pageTypes.add(0);
            if(liveGame)
                pageTypes.add(8);
            pageTypes.add(1);
            pageTypes.add(10);
            pageTypes.add(2);
            pageTypes.add(3);
            pageTypes.add(6);
            pageTypes.add(4);
            pageTypes.add(5);
            pageTypes.add(9);
            pageTypes.add(7);
        } else {
            pageTypes.add(10);
            pageTypes.add(4);
            pageTypes.add(7);
            pageTypes.add(6);
            pageTypes.add(3);
            pageTypes.add(2);
            pageTypes.add(5);
            pageTypes.add(9);
            pageTypes.add(0);
            if(liveGame)
                pageTypes.add(8);
            pageTypes.add(1);
        }
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = null;
        // A fresh bundle per fragment, so setArguments never hands two fragments the same Bundle
        // object.
        Bundle args = new Bundle();
        if (this.args != null)
            args.putAll(this.args);
        // Unboxes the page id stored at this position. The position must be below getCount.
        switch ((Integer) pageTypes.get(position)) {
            case 0:
                fragment = new IncidentFragment();
                break;
            case 1:
                fragment = new EventStatsFragment();
                break;
            case 2:
                fragment = new FormationFragment();
                break;
            case 3:
                fragment = new EventLineupFragment();
                break;
            case 4:
                fragment = new StandingsFragment();
                break;
            case 5:
                fragment = new TopscorersEventFragment();
                break;
            case 6:
                fragment = new EventPreviousGamesFragment();
                break;
            case 7:
                fragment = new GameNewsFragment();
                break;
            case 8:
                fragment = new CommentaryFragment();
                break;
            case 9:
                fragment = new GameCardsFragment();
                break;
            case 10:
                fragment = new EventProfileFragment();
                break;
        }
        // The fragment stays null only for an id with no case above, and buildPageList never adds
        // such an id.
        if (fragment != null)
            fragment.setArguments(args);
        return fragment;
    }

    public void setStatus(String status){
        // buildPageList only appends and never clears, so setStatus must be called once per
        // adapter, before the pager reads getCount.
        statusType = status;
        buildPageList();
    }

    @Override
    public String getTitle(int position) {
        // The cast holds because every branch of getPageTitle returns a String.
        return (String) getPageTitle(position);
    }

    @Override
    public int getCount() {
        return pageTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Resources res = context.getResources();
        String title = null;
        switch((Integer)pageTypes.get(position)) {
            case 0 :
                title = res.getString(R.string.label_game_details);
                break;
            case 1 :
                title = res.getString(R.string.game_statistics);
                break;
            case 2 :
                title = res.getString(R.string.game_lineup);
                break;
            case 3 :
                title = res.getString(R.string.default_label_teams);
                break;
            case 4 :
                title = res.getString(R.string.game_standings);
                break;
            case 5 :
                title = res.getString(R.string.game_topscorers);
                break;
            case 6 :
                title = res.getString(R.string.default_label_games);
                break;
            case 7 :
                title = res.getString(R.string.label_news);
                break;
            case 8 :
                title = res.getString(R.string.game_commentary);
                break;
            case 9 :
                title = res.getString(R.string.game_cards);
                break;
            case 10 :
                title = res.getString(R.string.game_informations);
                break;
            // Any id without a title shows "-".
            default :
                title = "-";
                break;
        }
        return title;
    }
}
