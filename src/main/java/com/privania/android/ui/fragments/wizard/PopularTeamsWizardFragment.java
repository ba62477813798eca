/*
 * Wizard page listing popular teams for the device's country code and letting the user follow
 * them. A cursor loader reads popular teams for that code from the local provider. onDataReceived
 * turns the "popular_objects" array of a server response into provider operations and applies them
 * as one batch, and the loader then shows those rows. A tap on a row of view type 1 toggles its
 * follow button, while view type 3 logs an event and opens the teams category activity.
 */
package com.privania.android.ui.fragments.wizard;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.google.android.gms.analytics.HitBuilders;
import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.adapters.team.AddMoreTeamsAdapter;
import com.privania.android.database.tables.PopularContract;
import com.privania.android.database.tables.TeamProjection;
import com.privania.android.database.tables.TeamsContract;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.activities.phone.CategoryActivityPhone;
import com.privania.android.ui.activities.tablet.CategoryActivityTablet;
import com.privania.android.ui.fragments.teams.BaseTeamPopularFragment;
import com.privania.android.ui.views.buttons.TeamFollowButton;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.CountryUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularTeamsWizardFragment extends BaseTeamPopularFragment {

    private String countryCode = "en";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the "en" fallback. The selection args, loader id and request URI all read this
        // field later.
        countryCode = AppUtils.getCountryCode(Privania.getAppContext());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }

        // Only view types 1 and 3 react; a click on any other row type does nothing.
        if (adapter.getItemViewType(position) == 1) {
            try {
                TeamFollowButton follow = (TeamFollowButton) view.findViewById(R.id.team_follow_button);
                follow.toggle();
            } catch (Exception ex) {
                Log.e("PRIVANIA", "WizardPage4Fragment.onitemclick..", ex);
            }
        } else if (adapter.getItemViewType(position) == 3) {
            // Log
            Privania.getTracker().sendEvent(getActivity(),
                    new HitBuilders.EventBuilder("User Interface", "Add more teams").setLabel("Wizard"),
                    null, null);

            // Open the teams category.
            Intent intent = new Intent();
            // Extras for the category activity: type 2 here, where the tournaments wizard page
            // passes 1.
            intent.putExtra("type", 2);
            intent.putExtra("from_wizard", true);
            // Layouts with a secondary toolbar open the tablet category activity; all others open
            // the phone one.
            Class<?> cls = usesSecondaryToolbar()
                    ? CategoryActivityTablet.class : CategoryActivityPhone.class;
            intent.setClass(getActivity(), cls);
            startActivity(intent);
        }
    }

    @Override
    protected int getMenuRes() {
        return -1;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader loader = new CursorLoader(getActivity(), getDataUri(), TeamProjection.teamPopularColumns,
                getSelection(), getSelectionArgs(), getSortOrder());
        // A 750 ms throttle merges bursts of row changes, such as those from the batch below, into
        // fewer reloads.
        loader.setUpdateThrottle(750L);
        return loader;
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        AddMoreTeamsAdapter adapter = new AddMoreTeamsAdapter(getActivity(), R.layout.teams_list_item, null, false,
                R.layout.list_header_groupby, 3);
        // The adapter is told it runs inside the wizard.
        adapter.setWizardMode(true);
        return adapter;
    }

    @Override
    protected Uri getDataUri() {
        return TeamsContract.getPopularTeamsUri();
    }

    @Override
    protected int getLoaderId() {
        // Loader id per country: a country index of 7 gives 811000007, so different countries do
        // not share a cursor.
        return 811000000 + CountryUtils.getCountryIndex(countryCode);
    }

    @Override
    protected String getSelection() {
        // The single ? binds to countryCode from getSelectionArgs.
        return "country_code=? AND popular=1";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{countryCode};
    }

    @Override
    protected String getSortOrder() {
        // Rows are ordered by the team's country first, then by s_name ascending.
        return "te.countryFK, s_name ASC";
    }

    @Override
    protected String getAnalyticsLabel() {
        return "Popular teams by country (wizard)";
    }

    @Override
    protected Uri getRequestUri() {
        return TeamsContract.getCountryPopularTeamsUri(countryCode);
    }

    @Override
    protected String getJsonArrayKey() {
        return "popular_objects";
    }

    @Override
    protected void onDataReceived(JSONObject response) throws JSONException {
        DbQuery query = new DbQuery(Privania.getResolver(), this);
        ArrayList<ContentProviderOperation> list = new ArrayList<>();
        // The array is read directly by key, so a response without it throws JSONException to the
        // caller.
        JSONArray objectsList = response.getJSONArray("popular_objects");
        PopularContract.parsePopularList(objectsList, list);
        // All parsed operations go in one batch with token 900011 under the com.privania.android
        // authority.
        query.applyBatch(900011, "com.privania.android", list);
    }
}
