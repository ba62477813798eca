/*
 * Reacts to page selection in an AnalysisPagerFragment's pager by finding the fragment already
 * created for the selected page. When that fragment is a BaseFragment, its secondary toolbar is
 * set up at once. Only page selection is handled; the scroll callbacks do nothing.
 */
package com.privania.android.ui.analysis;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.privania.android.game.pager.FragmentStatePagerBase;
import com.privania.android.ui.fragments.BaseFragment;

class PagerPageChangeListener implements ViewPager.OnPageChangeListener {
    
    /**
     * The owner's package-private pager field is read on each selection, so the listener sees the
     * pager once setupPager has assigned it.
     */
    final AnalysisPagerFragment owner;
    
    /**
     * Constructor.
     * 
     * @param owner - The {@link AnalysisPagerFragment} that makes use of this class
     */
    PagerPageChangeListener(AnalysisPagerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrollStateChanged(int pageState) {
        // Never used! (OnPageChangeListener)
    }

    @Override
    public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
        // Never used! (OnPageChangeListener)
    }

    @Override
    public void onPageSelected(int pagePosition) {  
        if(owner.pager != null) {
            PagerAdapter adapter = owner.pager.getAdapter();
            // The lookup needs a FragmentStatePagerBase, and other adapter types are ignored; a
            // null fragment fails the instanceof check below.
            if(adapter != null && adapter instanceof FragmentStatePagerBase) {
                Fragment fragment = ((FragmentStatePagerBase)adapter).getExistingFragment(owner.pager, pagePosition);
                // Then it seems 'OK'; Let's setup it's toolbar instantly :)
                if(fragment instanceof BaseFragment) {
                    ((BaseFragment)fragment).setupSecondaryToolbar();
                }
            }
        }

    }
    
}
