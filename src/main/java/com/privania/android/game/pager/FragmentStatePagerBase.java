/*
 * Gathers the fragment adds, attaches and removes made in instantiateItem and destroyItem into one
 * transaction, which finishUpdate commits and runs at once. setPrimaryItem tracks the page being
 * shown and moves menu visibility and the user-visible hint to it. Subclasses supply
 * createFragment and may override getItemIdAt to change how fragments are keyed.
 */
package com.privania.android.game.pager;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter that adds its fragments under a tag built from the container id and the item id,
 * re-attaching a fragment when the fragment manager still holds one with that tag.
 * Fragments of destroyed items are removed. No state is saved.
 */
public abstract class FragmentStatePagerBase extends PagerAdapter {

    /**
     * One pending transaction shared by all item calls of an update pass. It is null when nothing
     * is pending.
     */
    private FragmentTransaction transaction = null;
    /**
     * The fragment last made primary. Every other fragment is kept hidden from the menu and the
     * user.
     */
    private Fragment currentFragment = null;
    private final FragmentManager fragmentManager;

    public FragmentStatePagerBase(FragmentManager fm) {
        fragmentManager = fm;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment createFragment(int position);

    public Fragment getExistingFragment(ViewGroup container, int position){
        // Uses the same tag as instantiateItem. It returns null when there is no fragment manager
        // or no fragment under that tag.
        return fragmentManager==null?null:fragmentManager.findFragmentByTag(makeFragmentTag(container.getId(), getItemIdAt(position)));
    }

    /**
     * Returns the ID used to tag the fragment at the specified position.
     */
    public long getItemIdAt(int position) {
        // Fragment tags are built from this value, so two positions that return the same id would
        // share one fragment.
        return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment f = null;
        long itemId = getItemIdAt(position);
        String tag = makeFragmentTag(container.getId(), itemId);
        // A fragment still held by the manager under this tag is attached again instead of being
        // created anew.
        f = fragmentManager.findFragmentByTag(tag);
        if(f != null) {
            Log.v("SCOREAPP", "Attaching item #" + itemId + ": f=" + f);
            transaction.attach(f);
        } else {
            f = createFragment(position);
            Log.v("SCOREAPP", "Adding item #" + itemId + ": f=" + f);
            transaction.add(container.getId(), f, makeFragmentTag(container.getId(), itemId));
        }
        // New or reattached pages start hidden. setPrimaryItem later shows the one in front.
        if (f != currentFragment) {
            f.setMenuVisibility(false);
            f.setUserVisibleHint(false);
        }
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Log.v("SCOREAPP", "Destroying item #" + getItemIdAt(position) + ": f=" + object + " v="
                + ((Fragment) object).getView());
        // The fragment is removed, not detached, so a later instantiateItem at this position
        // builds a new one.
        transaction.remove((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // commitAllowingStateLoss allows a commit after the activity has saved its state
            // without throwing. Running the pending transactions right away adds the fragments'
            // views before the pager matches them in isViewFromObject.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, and restoreState ignores whatever it gets.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    private static String makeFragmentTag(int viewId, long id) {
        // For example, container id 42 and item id 3 give "android:switcher:42:3".
        return "android:switcher:" + viewId + ":" + id;
    }
}
