/*
 * Page listener for the event details pager. When a page is selected, it finds the already created
 * fragment for that position and lets it set up the secondary toolbar; scroll callbacks are
 * ignored.
 */
package com.privania.android.ui.content;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.privania.android.game.pager.FragmentStatePagerBase;
import com.privania.android.ui.fragments.BaseFragment;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final EventContentView owner;

    PageChangeListener(EventContentView owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrolled(int i, float offset, int offsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        if (owner.pager != null) {
            final PagerAdapter adapter = owner.pager.getAdapter();
            if (adapter != null && adapter instanceof FragmentStatePagerBase) {
                final Fragment single = ((FragmentStatePagerBase) adapter).getExistingFragment(owner.pager, i);

                // instanceof also rejects null, so a missing fragment for the position skips the
                // toolbar setup.
                if (single instanceof BaseFragment) {
                    ((BaseFragment) single).setupSecondaryToolbar();
                }

            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
