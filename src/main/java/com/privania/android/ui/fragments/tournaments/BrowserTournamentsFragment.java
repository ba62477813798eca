/*
 * Browser variant of the country tournament list. Rows use the browser item layout and get no
 * wizard flag. A click passes the tournament id and name on to the hosting activity instead of
 * toggling a follow button.
 */
package com.privania.android.ui.fragments.tournaments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.privania.android.R;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.tournament.list.TournamentCursorAdapter;
import com.privania.android.ui.activities.BaseFragmentActivity;

public class BrowserTournamentsFragment extends CountryTournamentsFragment {

    public BrowserTournamentsFragment() {
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        return new TournamentCursorAdapter(getActivity(), R.layout.tournaments_list_item_browser, null, false);
    }

    @Override
    public void onItemClick(AdapterView l, View v, int position, long id) {
        // Only a BaseFragmentActivity host can show the next list, so with any other host the
        // click does nothing.
        if (getActivity() instanceof BaseFragmentActivity) {
            Cursor cursor = getCursor();
            if (cursor != null && !cursor.isClosed()) {
                final Bundle b = new Bundle();
                // The current row's column 1 goes out as "sp_tid" and column 6 as "name", the keys
                // the next list reads.
                b.putInt("sp_tid", cursor.getInt(1));
                b.putString("name", cursor.getString(6));
                ((BaseFragmentActivity) getActivity()).showListFragment(b);
            }
        }

    }

}
