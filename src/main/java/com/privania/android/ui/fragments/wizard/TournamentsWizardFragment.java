/*
 * Wizard page listing popular tournaments for the device's country code, built on the country
 * tournaments list. The loader reads popular rows for that code from the local provider.
 * onDataReceived writes the "popular_objects" array of a server response into the provider as one
 * batch. A click on the row of view type 3 logs an event and opens the tournaments category; every
 * other click goes to the base handler.
 */
package com.privania.android.ui.fragments.wizard;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.google.android.gms.analytics.HitBuilders;
import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.tournament.list.TournamentAddMoreAdapter;
import com.privania.android.database.tables.PopularContract;
import com.privania.android.database.tables.TournamentProjection;
import com.privania.android.database.tables.TournamentTable;
import com.privania.android.db.DbQuery;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.ui.activities.phone.CategoryActivityPhone;
import com.privania.android.ui.activities.tablet.CategoryActivityTablet;
import com.privania.android.ui.fragments.tournaments.CountryTournamentsFragment;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.CountryUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentsWizardFragment extends CountryTournamentsFragment {

    /**
     * Holds the value from AppUtils.getCountryCode, with "en" until onCreate. It serves as the
     * selection arg, loader-id offset and request URI segment.
     */
    private String languageCode = "en";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        languageCode = AppUtils.getCountryCode(Privania.getAppContext());
        // Set after super.onCreate, so these values replace the ones the base class assigned.
        countryId = 0;
        title = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = getAdapter();
        // A null adapter also falls through to the base handler.
        if (adapter != null && adapter.getItemViewType(position) == 3) {
            // Log
            Privania.getTracker().sendEvent(getActivity(),
                    new HitBuilders.EventBuilder("User Interface", "Add more tournaments").setLabel("Wizard"),
                    null, null);

            // Open the tournaments category.
            Intent intent = new Intent();
            // type 1 here, where the popular-teams wizard page passes 2.
            intent.putExtra("type", 1);
            intent.putExtra("from_wizard", true);
            // Layouts with a secondary toolbar open the tablet category activity; all others open
            // the phone one.
            Class<?> cls = usesSecondaryToolbar()
                    ? CategoryActivityTablet.class : CategoryActivityPhone.class;
            intent.setClass(getActivity(), cls);
            startActivity(intent);
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader loader = new CursorLoader(getActivity(), getDataUri(), TournamentProjection.tournamentPopularColumns,
                getSelection(), getSelectionArgs(), getSortOrder());
        // A 750 ms throttle merges bursts of changes, such as the batch insert below, into fewer
        // reloads.
        loader.setUpdateThrottle(750L);
        return loader;
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        TournamentAddMoreAdapter adapter = new TournamentAddMoreAdapter(getActivity(), R.layout.tournaments_list_item, null, false,
                R.layout.list_header_groupby, 3);
        // Marks the adapter as running inside the wizard.
        adapter.setFromWizard(true);
        return adapter;
    }

    @Override
    protected Uri getDataUri() {
        return TournamentTable.getPopularTournamentsUri();
    }

    @Override
    protected int getLoaderId() {
        // 521000000 plus the country index; index 3 gives 521000003, apart from
        // CountryWizardFragment's 520000000 range for indices below 1000000.
        return 521000000 + CountryUtils.getCountryIndex(languageCode);
    }

    @Override
    protected String getSelection() {
        // The single ? binds to languageCode from getSelectionArgs.
        return "country_code=? AND popular=1";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{languageCode};
    }

    @Override
    protected String getSortOrder() {
        // Ordered by country, gender descending, then division ascending and name, so within each
        // gender the lower division numbers come first.
        return "tto.countryFK, tto.gender DESC, tto.division ASC, tto.name";
    }

    @Override
    protected String getAnalyticsLabel() {
        return "Popular tournaments by country (wizard)";
    }

    @Override
    protected Uri getRequestUri() {
        return TournamentTable.getCountryPopularTournamentsUri(languageCode);
    }

    @Override
    protected String getJsonArrayKey() {
        return "popular_objects";
    }

    @Override
    protected void onDataReceived(JSONObject obj) throws JSONException {
        DbQuery query = new DbQuery(Privania.getResolver(), this);
        ArrayList<ContentProviderOperation> list = new ArrayList<>();
        // The array is read directly by key, so a response without it throws JSONException to the
        // caller.
        JSONArray objectsList = obj.getJSONArray("popular_objects");
        PopularContract.parsePopularList(objectsList, list);
        // Same token and authority as the popular-teams wizard page, with all operations applied
        // together.
        query.applyBatch(900011, "com.privania.android", list);
    }

    @Override
    protected void configureRequest(PrivaniaApiRequest request) {
        // Do nothing.
    }

    @Override
    public void onBatchComplete(int token, ContentProviderResult[] results) {
        // Do nothing.
    }
}
