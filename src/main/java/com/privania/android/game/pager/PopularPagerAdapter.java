/*
 * Supplies a four-page pager whose pages, in order, are the country, tournaments, top teams and
 * popular teams wizard fragments. Each call to createFragment builds a new fragment for the
 * requested position. Titles come from string resources, except that pages 0 and 2 share one title
 * built from the device's country code.
 */
package com.privania.android.game.pager;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.ui.fragments.wizard.CountryWizardFragment;
import com.privania.android.ui.fragments.wizard.PopularTeamsWizardFragment;
import com.privania.android.ui.fragments.wizard.TopTeamsWizardFragment;
import com.privania.android.ui.fragments.wizard.TournamentsWizardFragment;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.CountryUtils;

/**
 * Supplies the pages and titles of the popular tournaments and teams pager.
 */
public class PopularPagerAdapter extends FragmentStatePagerBase {
    public PopularPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment createFragment(int position) {
        // Stays null for positions outside 0 to 3; getCount of 4 keeps the pager within that
        // range.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new CountryWizardFragment();
                break;
            case 1:
                fragment = new TournamentsWizardFragment();
                break;
            case 2:
                fragment = new TopTeamsWizardFragment();
                break;
            case 3:
                fragment = new PopularTeamsWizardFragment();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;
        Context context = Privania.getAppContext();
        Resources resources = context.getResources();
        switch (position) {
            case 0:
            case 2:
                // The code goes to an index and back, so the name lookup below uses the code
                // CountryUtils holds at that index rather than the raw value from AppUtils.
                String cc = AppUtils.getCountryCode(context);
                cc = CountryUtils.getCountryCode(CountryUtils.getCountryIndex(cc));
                title = CountryUtils.getCountryName(context, CountryUtils.getCountryIndex(cc));
                break;
            case 1:
                title = resources.getString(R.string.label_popular_tournaments);
                break;
            case 3:
                title = resources.getString(R.string.label_popular_teams);
                break;
            // Positions outside 0 to 3 get the privania string as a fallback title.
            default:
                title = resources.getString(R.string.privania);
        }
        return title;
    }

    @Override
    public int getCount() {
        // Must match the cases handled in createFragment and getPageTitle.
        return 4;
    }
}
