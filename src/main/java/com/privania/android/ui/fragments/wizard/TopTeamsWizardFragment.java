/*
 * Wizard page listing first- and second-division teams of the device's country; tapping any row
 * toggles its follow button. It points the base teams list at that country's index, with no single
 * tournament. It reads tournament-joined team rows ordered by division, and replaces the base
 * hooks for request configuration, pending sync and batch completion with empty ones.
 */
package com.privania.android.ui.fragments.wizard;

import android.content.ContentProviderResult;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.adapters.team.TournamentHeaderAdapter;
import com.privania.android.database.tables.TeamProjection;
import com.privania.android.database.tables.TeamsContract;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.ui.fragments.teams.BaseTeamsListFragment;
import com.privania.android.ui.views.buttons.TeamFollowButton;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.CountryUtils;

public class TopTeamsWizardFragment extends BaseTeamsListFragment {

    /**
     * Country index from CountryUtils. It is the filter value and the request URI segment; 0 is
     * kept until onCreate runs.
     */
    private int countryId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is not tied to one tournament: tournamentId is set to 0, and rows are filtered
        // by country instead.
        tournamentId = 0;
        fromWizard = true;
        countryId = CountryUtils.getCountryIndex(AppUtils.getCountryCode(Privania.getAppContext()));
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        TournamentHeaderAdapter adapter = new TournamentHeaderAdapter(getActivity(), R.layout.teams_list_item, null, false,
                R.layout.list_header_groupby, 22);
        // Passes the wizard flag set in onCreate, which is always true here.
        adapter.setWizardMode(fromWizard);
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row is treated as a team row. If a row lacks the follow button, the failed lookup
        // is caught and logged instead of crashing.
        try {
            TeamFollowButton follow = (TeamFollowButton) view.findViewById(R.id.team_follow_button);
            follow.toggle();
        } catch (Exception ex) {
            Log.e("PRIVANIA", "WizardPg3.onItemClick", ex);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader loader = new CursorLoader(getActivity(), getDataUri(), TeamProjection.teamWithTournamentColumns,
                getSelection(), getSelectionArgs(), "tto.division, s_name ASC");
        loader.setUpdateThrottle(500L);
        return loader;
    }

    @Override
    protected int getLoaderId() {
        // A fixed id with no per-country offset, unlike the other wizard pages.
        return 510000000;
    }

    @Override
    protected Uri getDataUri() {
        return TeamsContract.getTournamentsTeamsUri();
    }

    @Override
    protected String getSelection() {
        // Builds tto.countryFK=? AND (tto.division=1 OR tto.division=2). The parentheses keep the
        // country filter applying to both divisions.
        return new StringBuilder()
                .append("tto.")
                .append("countryFK")
                .append("=? AND (")
                .append("tto.")
                .append("division")
                .append("=1 OR ")
                .append("tto.")
                .append("division")
                .append("=2)")
                .toString();
    }

    @Override
    protected String[] getSelectionArgs() {
        // The country index as a string bound to the single ?; for example, index 12 becomes "12".
        return new String[]{String.valueOf(countryId)};
    }

    @Override
    protected String getAnalyticsLabel() {
        return "Top teams by country (wizard)";
    }

    @Override
    protected Uri getRequestUri() {
        return TeamsContract.getCountryTopTeamsUri(String.valueOf(countryId));
    }

    @Override
    protected int getCacheTtl() {
        // Overrides the base cache lifetime with 3600.
        return 3600;
    }

    @Override
    protected void configureRequest(PrivaniaApiRequest request) {
        // Do nothing.
    }

    @Override
    protected void syncIfPending() {
        // Do nothing.
    }

    @Override
    public void onBatchComplete(int token, ContentProviderResult[] results) {
        // Do nothing.
    }
}
