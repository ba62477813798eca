package com.privania.android.ui.activities;

import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.privania.android.R;

class WizardPageListener implements ViewPager.OnPageChangeListener {
    final WizardActivity activity;

    /**
     * Konstruktor, a WizardActivity keretprogramhoz
     * @param activity  A tulajdonos Activity
     */
    WizardPageListener(WizardActivity activity) {
        this.activity = activity;
    }

    /**
     * A ViewPager lapváltásának eseménykezelőe
     * @param position  Az aktuális lap száma
     * @param positionOffset    Az elúszás mértéke
     * @param positionOffsetPixels  Az elúszás pixelértéken
     */
    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * A ViewPager lapváltásának eseménykezelőe
     * @param position  Az új aktuális lap száma
     */
    @Override public void onPageSelected(int position) {
        activity.setToolbarTitle((String) activity.viewPager.getAdapter().getPageTitle(position));
        Button buttonNext = (Button) activity.findViewById(R.id.wizard_btn_next);
        if ( position == activity.viewPager.getAdapter().getCount() - 1 ) {
            buttonNext.setText(R.string.done_button_label);
        } else {
            buttonNext.setText(R.string.next_button_label);
        }
        activity.findViewById(R.id.wizard_btn_previ_ripple).setEnabled((position == 0) ? false : true);
    }

    /**
     * A ViewPager lapváltásának eseménykezelőe
     * @param state A ViewPager állapota:
     * <ul>
     *     <li>ViewPager.SCROLL_STATE_IDLE</li><li>ViewPager.SCROLL_STATE_DRAGGING</li><li>ViewPager.SCROLL_STATE_SETTLING</li>
     * </ul>
     */
    @Override public void onPageScrollStateChanged(int state) {}
}
