/*
 * Base class for the team list screens. It loads teams into a cursor adapter, turns the teams
 * array of a response into a content provider batch, and starts the followed-teams sync task when
 * the fragment stops with changes pending. Subclasses supply the data URI, the selection and the
 * other details, and a row tap does nothing unless they override onItemClick.
 */
package com.privania.android.ui.fragments.teams;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.adapters.team.TeamListAdapter;
import com.privania.android.database.tables.TeamsContract;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.fragments.ObservableListFragment;
import com.privania.android.utils.PrefUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseTeamPopularFragment extends ObservableListFragment {

    @Override
    public void onStop() {
        super.onStop();
        // Called on every stop, so pending follow changes are sent once the user leaves the
        // screen; the sync_ufte flag is only read here and is never cleared.
        syncIfPending();
    }

    // Starts the sync task when followed-team changes are still waiting to be synced.
    protected void syncIfPending() {
        boolean pendingTask = PrefUtils.getBoolean(getActivity(), "sync_ufte", false);
        if (pendingTask) {
            startTask(3);
        }
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        return new TeamListAdapter(getActivity(), R.layout.teams_list_item, null);
    }

    @Override
    protected int getMenuRes() {
        return R.menu.my_team_list;
    }


    @Override
    protected String getJsonArrayKey() {
        return "teams";
    }

    @Override
    protected Uri getDataUri() {
        return null;
    }

    @Override
    protected int getLoaderId() {
        return 800000000;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected String getCacheLabel() {
        return "teams";
    }

    @Override
    protected String getAnalyticsLabel() {
        return "Teams list";
    }

    @Override
    protected int getCacheTtl() {
        return 3600;
    }

    @Override
    protected void onDataReceived(JSONObject jsonObject) throws JSONException {

        DbQuery dbQuery = new DbQuery(Privania.getResolver(), this);
        ArrayList<ContentProviderOperation> teams = new ArrayList<ContentProviderOperation>();
        TeamsContract.parseTeamsList(jsonObject.getJSONArray("teams"), teams);
        // Applied as one batch under token 900005, with this fragment as the batch listener.
        dbQuery.request(900005, "com.privania.android", teams);
    }


}
