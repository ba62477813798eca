/*
 * Single-method callback that receives the index of the selected item.
 */
package com.privania.android.ui.views.pager.indicator;

public interface IndexSelectedListener {
    void onIndexSelected(int index);
}
