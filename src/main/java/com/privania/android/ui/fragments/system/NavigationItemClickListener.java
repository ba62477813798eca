/*
 * Forwards a drawer row click to the fragment's selectItem with the clicked position, which closes
 * the drawer and notifies the host activity.
 */
package com.privania.android.ui.fragments.system;

import android.view.View;
import android.widget.AdapterView;

class NavigationItemClickListener implements AdapterView.OnItemClickListener {
    final BaseNavigationDrawerFragment outer;

    NavigationItemClickListener(BaseNavigationDrawerFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        outer.selectItem(position);
    }
}
