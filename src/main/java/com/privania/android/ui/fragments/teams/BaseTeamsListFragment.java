/*
 * Lists the teams of one tournament, chosen by tournamentId, and refreshes them from the server.
 * Before a request, every stored row of the tournament is flagged with sync 4. The response is
 * applied as a batch, and when the batch result arrives a query runs for rows still flagged 4, so
 * the flag has to be set before the batch lands. On resume a stored limit flag can block the
 * screen with a dialog that closes it through MaxTeamsDialogListener.
 */
package com.privania.android.ui.fragments.teams;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.adapters.team.TeamListAdapter;
import com.privania.android.adapters.team.TournamentTeamAdapter;
import com.privania.android.database.tables.TeamProjection;
import com.privania.android.database.tables.tournament.TournamentTeamsTable;
import com.privania.android.db.DbQuery;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.ui.activities.phone.CategoryActivityPhone;
import com.privania.android.ui.dialogs.DialogHelper;
import com.privania.android.ui.dialogs.builder.ThemeStyle;
import com.privania.android.ui.views.buttons.TeamFollowButton;
import com.privania.android.utils.ThemeHelper;
import com.privania.android.utils.PrefUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseTeamsListFragment extends BaseTeamPopularFragment {

    /**
     * Restored in onCreate under sp_tid with 0 as the fallback and saved back in
     * onSaveInstanceState; it keys the loader id, the selection and both URIs.
     */
    protected int tournamentId = 0;
    protected boolean fromWizard = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tournamentId = getIntPref("sp_tid", 0);
        fromWizard = getBoolPref("from_wizard", false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("sp_tid", tournamentId);
        outState.putBoolean("from_wizard", fromWizard);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The followed-teams limit was reached: show a blocking dialog that closes the screen.
        if ("1".equals(PrefUtils.getString(getActivity(), "ufte_max", "0"))) {
            DialogHelper.builder(getActivity()).setTitleRes(R.string.label_more_teams)
                    .setMessageRes(R.string.max_team_exceeded)
                    .setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new MaxTeamsDialogListener(BaseTeamsListFragment.this))
                    .setCancelable(false)
                    .setTouchOutside(false).setStyle(ThemeHelper.isNightMode(getActivity()) ? ThemeStyle.MATERIAL_DARK : ThemeStyle.MATERIAL_LIGHT)
                    .show(getActivity().getSupportFragmentManager());
        }
    }

    @Override
    protected int getMenuRes() {
        return -1;
    }


    @Override
    protected BaseCursorAdapter2 createAdapter() {
        TeamListAdapter teamListAdapter;
        teamListAdapter = new TournamentTeamAdapter(getActivity(), R.layout.teams_list_item, null, tournamentId);
        // fromWizard is only handed to the adapter here.
        teamListAdapter.setWizardMode(fromWizard);
        return teamListAdapter;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // On the phone category screen a row tap toggles that row's follow button, and a row with
        // no button is ignored; elsewhere the tap goes to the base no-op.
        if (getActivity() instanceof CategoryActivityPhone) {
            try {
                TeamFollowButton teamFollowButton = (TeamFollowButton) view.findViewById(R.id.team_follow_button);
                teamFollowButton.toggle();
            } catch (Exception e) {
            }
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    protected int getLoaderId() {
        // One loader id per tournament: tournament 42 gives 830000042, so the lists of different
        // tournaments never share a loader.
        return 830000000 + tournamentId;
    }

    @Override
    protected String getSelection() {
        return "sp_tid=? ";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{String.valueOf(tournamentId)};
    }


    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Sorted by name only, not through getSortOrder.
        CursorLoader cursorLoader = new CursorLoader(getActivity(), getDataUri(), TeamProjection.teamFollowColumns, getSelection(), getSelectionArgs(), "s_name ASC");
        cursorLoader.setUpdateThrottle(500);
        return cursorLoader;
    }

    @Override
    protected Uri getDataUri() {
        return TournamentTeamsTable.teamsUri(String.valueOf(tournamentId));
    }

    @Override
    protected String getAnalyticsLabel() {
        return "Teams by tournament";
    }

    @Override
    protected Uri getRequestUri() {
        return TournamentTeamsTable.sportTeamsUri(String.valueOf(tournamentId));
    }

    @Override
    protected int getCacheTtl() {
        return 86400;
    }

    @Override
    protected void configureRequest(PrivaniaApiRequest apiRequest) {

        // Flags every current row of this tournament with sync 4 before the request is sent;
        // onBatchResult later queries the rows that still carry this flag.
        DbQuery dbQuery = new DbQuery(Privania.getResolver(), null);
        ContentValues cv = new ContentValues();
        cv.put("sync", 4);
        dbQuery.updateWhere(0, null, getDataUri(), cv, getSelection(), getSelectionArgs());

        super.configureRequest(apiRequest);
    }

    @Override
    protected void onDataReceived(JSONObject jsonObject) throws JSONException {
        DbQuery dbQuery = new DbQuery(Privania.getResolver(), this);
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Reads the teams array directly rather than through getJsonArrayKey, and uses the same
        // token 900005 as BaseTeamPopularFragment.
        TournamentTeamsTable.addTeams(jsonObject.getJSONArray("teams"), operations);
        dbQuery.request(900005, "com.privania.android", operations);
    }

    @Override
    public void onBatchComplete(int token, ContentProviderResult[] results) {
        // Runs after the base handling for every batch result, whatever the token. The query
        // reuses getDataUri, which already holds tournamentId, with sync=4 as its only condition.
        super.onBatchComplete(token, results);

        DbQuery dbQuery = new DbQuery(Privania.getResolver(), null);
        dbQuery.executeQuery(0, null, getDataUri(), "sync=?", new String[]{String.valueOf(4)});
    }
}
