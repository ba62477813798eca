/*
 * Comparator for dialog button keys that delegates ranking to ButtonDialogFragment.buttonSortKey,
 * so the rank table lives in one place.
 */
package com.privania.android.ui.dialogs.fragment;

import java.util.Comparator;

class ButtonOrderComparator implements Comparator {
    final ButtonDialogFragment fragment;

    ButtonOrderComparator(ButtonDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareButtonIds((Integer) lhs, (Integer) rhs);
    }

    /**
     * Swapping the operands gives a descending order; for example, NEUTRAL (2) against POSITIVE
     * (1) compares 1 with 2, which is negative, so NEUTRAL comes first.
     */
    public int compareButtonIds(Integer one, Integer two) {
        // Higher sort keys first: BUTTON_NEGATIVE, then BUTTON_NEUTRAL, then BUTTON_POSITIVE
        return fragment.buttonSortKey(two).compareTo(fragment.buttonSortKey(one));
    }
}
