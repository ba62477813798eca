/*
 * Base list of tournaments, backed by a cursor loader over the tournaments table. Subclasses
 * narrow it by overriding hook methods for the data URI, selection, sort order, loader id, cache
 * time and JSON key. Downloaded data under the "tournaments" key becomes one batch of provider
 * operations. When a batch completes, clearSyncedRows deletes every row of the data URI whose sync
 * column is 4, and on stop a sync task starts if the "sync_ufto" setting is on.
 */
package com.privania.android.ui.fragments.tournaments;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.tournament.list.TournamentCursorAdapter;
import com.privania.android.database.tables.TournamentProjection;
import com.privania.android.database.tables.TournamentTable;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.fragments.ObservableListFragment;
import com.privania.android.utils.SettingsStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TournamentsListFragment extends ObservableListFragment {

    public TournamentsListFragment() {
    }

    @Override
    public void onStop() {
        super.onStop();
        requestSyncIfNeeded();
    }

    protected void requestSyncIfNeeded() {
        // Task 2 starts only while the "sync_ufto" flag is true, and a missing flag counts as
        // false.
        if (SettingsStore.getBoolean2(getActivity(), "sync_ufto", false)) {
            startTask(2);
        }
    }

    @Override
    protected int getMenuRes() {
        return -1;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        CursorLoader cl = new CursorLoader(getActivity(), getDataUri(),
                TournamentProjection.tournamentFollowColumns,
                getSelection(), getSelectionArgs(), getSortOrder());

        // set update interval to avoid rapid refresh
        cl.setUpdateThrottle(750L);

        return cl;
    }

    @Override
    protected int getLoaderId() {
        return 500000000;
    }

    @Override
    protected Uri getDataUri() {
        return TournamentTable.getTournamentsUri();
    }

    @Override
    protected String getSelection() {
        return null;
    }

    @Override
    protected String[] getSelectionArgs() {
        return null;
    }

    @Override
    protected String getSortOrder() {
        // Gender descending, then division, then name. MyTournamentsFragment puts country in front
        // of these same keys.
        return "tto.gender DESC, tto.division ASC, tto.name";
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        return new TournamentCursorAdapter(getActivity(), R.layout.tournaments_list_item, null, false);
    }

    @Override
    protected String getAnalyticsLabel() {
        return "Tournaments list";
    }

    @Override
    protected int getCacheTtl() {
        return 60 * 60 * 4;
    }

    @Override
    protected String getJsonArrayKey() {
        return "tournaments";
    }

    @Override
    protected void onDataReceived(JSONObject data) throws JSONException {
        final DbQuery db = new DbQuery(Privania.getContext(), this);
        final ArrayList<ContentProviderOperation> list = new ArrayList<>();
        TournamentTable.addTournamentOperations(data.getJSONArray("tournaments"), list);
        db.startBatch(900011, "com.privania.android", list);

    }

    @Override
    public void onBatchComplete(int token, ContentProviderResult[] results) {
        super.onBatchComplete(token, results);
        clearSyncedRows(token, results);

    }

    /**
     * No selection beyond sync=4, so rows with sync 4 anywhere under the data URI are removed, not
     * just those matching the current subclass's selection.
     */
    protected void clearSyncedRows(int token, ContentProviderResult[] results) {
        // clean table
        final DbQuery db = new DbQuery(Privania.getContext(), null);
        db.startDelete(0, null, getDataUri(), "sync=?", new String[]{String.valueOf(4)});
    }
}
