/*
 * Lists one country's tournaments, filtered by countryFK from the shared tournaments table, while
 * the download comes from a country-specific request URI. onCreate reads the country id, title and
 * wizard flag, and onSaveInstanceState writes them back under the same keys. The id then drives
 * the loader id, selection and request URI. Before each request the country's stored rows are
 * marked with sync 4, so the parent's cleanup after a batch, which deletes rows with sync 4, can
 * drop them. On resume a blocking dialog appears when the ufto_max setting is "1".
 */
package com.privania.android.ui.fragments.tournaments;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.tournament.list.TournamentCursorAdapter;
import com.privania.android.database.tables.TournamentTable;
import com.privania.android.db.DbQuery;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.ui.activities.tablet.CategoryActivityTablet;
import com.privania.android.ui.dialogs.DialogHelper;
import com.privania.android.ui.dialogs.builder.ThemeStyle;
import com.privania.android.ui.views.buttons.TournamentFollowButton;
import com.privania.android.utils.ThemeHelper;
import com.privania.android.utils.SettingsStore;

public class CountryTournamentsFragment extends TournamentsListFragment {

    protected int countryId = 0;
    protected String title = null;
    protected boolean fromWizard = false;

    public CountryTournamentsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countryId = getIntPref("countryFK", 0);
        title = getStringPref("title", getResources().getString(R.string.privania));

        fromWizard = getBoolPref("from_wizard", false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("countryFK", countryId);
        outState.putString("title", title);
        outState.putBoolean("from_wizard", fromWizard);
    }

    @Override
    public void onResume() {
        super.onResume();
        // correct the title, if need
        if (title != null && !(getActivity() instanceof CategoryActivityTablet)) {
            setActionBarTitle(title);
        }

        // The stored string is compared with "1" and a missing setting defaults to "0", so no
        // dialog shows in that case. The dialog cannot be cancelled or dismissed by touching
        // outside. Its only way out is the OK button, whose listener finishes the activity.
        if ("1".equals(SettingsStore.getStringOrDefault(getActivity(), "ufto_max", "0"))) {
            DialogHelper.builder(getActivity())
                    .setTitleRes(R.string.label_more_tournaments).setMessageRes(R.string.max_tournament_exceeded)
                    .setButton(-1, "Ok", new ExceededLimitClickListener(this))
                    .setCancelable(false)
                    .setTouchOutside(false)
                    .setStyle(ThemeHelper.isNightMode(getActivity()) ? ThemeStyle.MATERIAL_DARK : ThemeStyle.MATERIAL_LIGHT)
                    .show(getActivity().getSupportFragmentManager());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        Adapter adapter = getAdapter();
        // View type 1 rows toggle their follow button. A missing or differently typed button
        // throws, and the exception is logged rather than crashing the click.
        if (adapter != null && adapter.getItemViewType(position) == 1) {
            try {
                TournamentFollowButton button = (TournamentFollowButton) v.findViewById(R.id.tournament_follow_button);
                button.toggle();
            } catch (Exception e) {
                Log.e("PRIVANIA", "tournament.onitemclick..", e);
            }
        } else {
            super.onItemClick(l, v, position, id);
        }
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        // The cast relies on the parent's createAdapter returning a TournamentCursorAdapter, which
        // it does.
        TournamentCursorAdapter adapter = (TournamentCursorAdapter) super.createAdapter();
        adapter.setFromWizard(fromWizard);
        return adapter;
    }

    @Override
    protected int getLoaderId() {
        // Each country gets its own loader id, so switching country does not reuse another
        // country's cursor. For example, countryId 42 gives 510000042.
        return 510000000 + countryId;
    }

    @Override
    protected String getSelection() {
        return "countryFK=?";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{String.valueOf(countryId)};
    }

    @Override
    protected String getAnalyticsLabel() {
        return "Tournaments by country";
    }

    @Override
    protected Uri getRequestUri() {
        // Requests go to the country URI, but rows are read back through the parent's getDataUri
        // together with the countryFK selection.
        return TournamentTable.getCountryTournamentsUri(String.valueOf(countryId));
    }

    @Override
    protected void configureRequest(PrivaniaApiRequest request) {
        // set rows to sync to finalize table
        final DbQuery db = new DbQuery(Privania.getContext(), null);
        final ContentValues cv = new ContentValues();
        cv.put("sync", 4);
        // The update reuses getSelection and getSelectionArgs, so only this country's rows get
        // sync 4 before the parent's delete of sync 4 rows runs.
        db.startUpdate(0, null, getDataUri(), cv, getSelection(), getSelectionArgs());

        super.configureRequest(request);
    }

}
