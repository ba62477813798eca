/*
 * Orders views by id, highest first, for MaterialButtonLayout's vertical stacking. For example,
 * ids -1 and -3 sort as -1, then -3.
 */
package com.privania.android.ui.dialogs.widgets;

import android.view.View;

import java.util.Comparator;

class ViewIdComparator implements Comparator {
    final MaterialButtonLayout layout;

    ViewIdComparator(MaterialButtonLayout layout) {
        this.layout = layout;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareViewIds((View) lhs, (View) rhs);
    }

    public int compareViewIds(View one, View two) {
        // Boxing to Integer lets compareTo do the comparison, which avoids the overflow that
        // subtracting ids could cause.
        final Integer left = one.getId();
        final Integer right = two.getId();
        return right.compareTo(left);
    }
}
