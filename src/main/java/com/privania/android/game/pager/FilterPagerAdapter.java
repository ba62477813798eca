/*
 * Three fixed pages, each a StatusGamesFragment given a copy of the constructor arguments plus a
 * "status_type" of finished, inprogress or notstarted. getTitle labels positions 0 to 2 in the
 * same order.
 */
package com.privania.android.game.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.privania.android.R;
import com.privania.android.ui.fragments.eventlist.StatusGamesFragment;
import com.privania.android.ui.views.pager.indicator.PagerTitleProvider;

public class FilterPagerAdapter extends FragmentStatePagerBase implements PagerTitleProvider {

    private final Bundle args;

    private final Context context;

    public FilterPagerAdapter(Context context, FragmentManager fm, Bundle args) {
        super(fm);
        this.args = args;
        this.context = context;
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = null;
        Bundle args = null;
        if(this.args!=null){
            // A copy is made so that putting "status_type" never writes into the shared
            // constructor bundle.
            args = new Bundle(this.args);
        } else {
            args = new Bundle();
        }
        switch (position) {
            case 0:
                fragment = new StatusGamesFragment();
                args.putString("status_type", "finished");
                break;
            case 1:
                fragment = new StatusGamesFragment();
                args.putString("status_type", "inprogress");
                break;
            case 2:
                fragment = new StatusGamesFragment();
                args.putString("status_type", "notstarted");
                break;
            default:
                // Positions outside 0 to 2 return null. getCount stays at 3, so the pager never
                // asks for them.
                return null;
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public String getTitle(int position) {
        // The order here must match the switch in createFragment. Any other position gets an empty
        // title.
        return position==0 ? context.getString(R.string.games_filter_finished)
                : position==1 ? context.getString(R.string.game_livegames)
                : position==2 ? context.getString(R.string.game_upcoming)
                : "";
    }
}
