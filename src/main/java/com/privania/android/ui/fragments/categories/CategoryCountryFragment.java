/*
 * Shows a list of category rows from the categories content URI, sorted by object order, then
 * group order, then name, and refreshes it with a remote request. Before each request,
 * configureRequest marks every stored category row with sync=4. The categories array from the JSON
 * response is turned into a batch of provider operations, and after that batch completes every row
 * still marked sync=4 is deleted. Tapping a row sends its country key, its title and the saved
 * list type to the hosting activity so it can open the next screen.
 */
package com.privania.android.ui.fragments.categories;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.categories.CategoryView;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.database.tables.CategoriesContract;
import com.privania.android.database.tables.CategoriesProjection;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.activities.BaseFragmentActivity;
import com.privania.android.ui.fragments.ObservableListFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryCountryFragment extends ObservableListFragment {
    /**
     * This Bundle key saves listType in onSaveInstanceState, and onCreate reads it back with 1 as
     * the default.
     */
    private static final String TYPE_EXTRA_STR = "type";
    private int listType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listType = getIntPref(TYPE_EXTRA_STR, 1);
        // The screen view is reported only on first creation, because a non-null bundle means the
        // fragment is being recreated. Skipping it here avoids a second report for the same visit.
        if (savedInstanceState == null) Privania.getTracker().sendScreenView(Privania.getContext(), getAnalyticsLabel());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TYPE_EXTRA_STR, listType);
    }

    @Override
    public void onItemClick(AdapterView l, View v, int position, long id) {
        super.onItemClick(l, v, position, id);
        if (getActivity() instanceof BaseFragmentActivity) {
            Cursor c = getCursor();
            if (c != null && !c.isClosed()) {
                Bundle args = new Bundle();
                // Column 2 of the current row becomes countryFK and column 3 becomes the title, so
                // these indexes must match CategoriesProjection.PROJECTION. listType is passed
                // along so the activity knows which fragment to show.
                args.putInt("countryFK", c.getInt(2));
                args.putString("title", c.getString(3));
                ((BaseFragmentActivity) getActivity()).showFragmentForType(args, listType);
            }
        }
    }

    @Override
    protected int getMenuRes() {
        return -1;
    }

    @Override
    protected int getLoaderId() {
        return 110000000;
    }

    @Override
    protected Uri getDataUri() {
        return CategoriesContract.getCategoriesUri();
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle args) {
        final CursorLoader cursorLoader = new CursorLoader(getActivity(), getDataUri(), CategoriesProjection.PROJECTION, null, null, " object_order ASC, group_order ASC, object_name ASC");
        // Change-triggered reloads reach the list at most once every 1500 ms, so the many row
        // changes from one batch do not redraw the list once per row.
        cursorLoader.setUpdateThrottle(1500);
        return cursorLoader;
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        return new CategoryView(getActivity(), R.layout.category_list_item, null, false, R.layout.list_header_groupby, 6);
    }

    @Override
    protected String getAnalyticsLabel() {
        return "Categories - country list";
    }

    @Override
    protected String getJsonArrayKey() {
        return "categories";
    }

    @Override
    protected int getCacheTtl() {
        return 1209600;
    }

    @Override
    protected Uri getRequestUri() {
        return CategoriesContract.getCountryCategoriesUri(getActivity());
    }

    @Override
    protected void configureRequest(PrivaniaApiRequest request) {
        final DbQuery q = new DbQuery(Privania.getResolver(), null);
        final ContentValues cv = new ContentValues();

        // With no selection, this update marks every existing category row with sync=4 before the
        // request is sent. onBatchComplete later deletes whatever still carries the mark.
        cv.put("sync", 4);
        q.update(0, null, getDataUri(), cv, null, null);
        super.configureRequest(request);
    }

    @Override
    protected void onDataReceived(JSONObject object) throws JSONException {
        final DbQuery q = new DbQuery(Privania.getResolver(), this);
        final ArrayList<ContentProviderOperation> sync = new ArrayList<ContentProviderOperation>();
        final JSONArray tournamentList = object.getJSONArray("categories");
        CategoriesContract.parseCategories(tournamentList, sync);
        // The operations run as one batch under token 900010 on the com.privania.android
        // authority. This fragment is passed to DbQuery, which links the batch to the clean-up in
        // onBatchComplete.
        q.applyBatch(900010, "com.privania.android", sync);
    }

    @Override
    public void onBatchComplete(int token, ContentProviderResult[] result) {
        super.onBatchComplete(token, result);
        final DbQuery q = new DbQuery(Privania.getResolver(), null);
        // Deletes every category row whose sync is still 4, the value set in configureRequest. The
        // token is not checked here.
        q.delete(0, null, getDataUri(), "sync=?", new String[]{String.valueOf(4)});
    }
}
