/*
 * Shows a tournament's standings table for an event and lets the user narrow it with two options,
 * a filter value and a last value. Both values pick rows from the local provider through a
 * CursorLoader, shape the API request and its shared ApiLoader key, and extend the analytics path.
 * They are read from saved state or the fragment arguments in onCreate, changed through menu items
 * 101 to 103, and saved again in onSaveInstanceState. A change calls reload, which drops the old
 * ApiLoader and rebuilds the cursor loader so both data sources follow the new values.
 */
package com.privania.android.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.privania.android.Application;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.entities.TournamentStandings;
import com.privania.android.api.network.Request;
import com.privania.android.view.helpers.standings.DefaultStandings;

import java.util.HashMap;
import java.util.Map;

public class EventProfileStandings extends EventProfileFragment {

    @Override
    public int getEventProfileType() {
        return 2;
    }
    
    private int mFilter = 0;
    private int mLast = 0;

    /**
     * Only a non-zero option adds a segment, so with both at 0 the path stays
     * /tournament/standings.
     */
    @Override
    String getAnalyticsTrackerId() {
        String id = "/tournament/standings";
        if (mFilter != 0) {
            id += ("/filter/" + TournamentStandings.getFilterString(mFilter));
        }
        if (mLast != 0) {
            id += ("/last/" + TournamentStandings.getLastString(mLast));
        }
        return id;
    }
    
    @Override
    protected int getFragmentDataLoaderId() {
        return 3;
    }

    @Override
    public void generateContentView(Cursor data, ViewGroup container) {
        DefaultStandings loader = new DefaultStandings(mHostActivity);
        loader.generateContentView(data, container, mPid1, mPid2);
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle prefs = null;
        // Saved state takes precedence over the arguments, so a menu choice survives recreation; a
        // missing key defaults to 0, which leaves that option out of the key and the request.
        if (savedInstanceState != null) {
            prefs = savedInstanceState;
        } else {
            prefs = getArguments();
        }
        
        if (prefs != null) {
            mFilter = prefs.getInt("filter", 0);
            mLast = prefs.getInt("last", 0);
        }
        
        setHasOptionsMenu(true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> ret = null;
        if (id == 3) {
            // Both ints are bound as strings to the filter and last columns; rows rank by points,
            // then by GD, and content changes reach the fragment at most once every 2000 ms.
            String[] filter = {String.valueOf(mFilter), String.valueOf(mLast)};
            CursorLoader loader = new CursorLoader(mHostActivity,
                    TournamentStandings.buildUri(mTournamentId, false),
                    TournamentStandings.TournamentStandingsQuery.PROJECTION, "filter=? AND last=?", filter,
                    "points DESC, GD DESC");
            loader.setUpdateThrottle(2000L);
            ret = loader;
        } else {
            ret = super.onCreateLoader(id, args);
        }
        
        return ret;
    }

    @Override
    protected void createApiLoader() {

        if (mApiLoader == null) {
            // Each filter/last pair gets its own key, e.g. filter 1 with last 0 gives the API URI
            // plus /filter/1, so the manager shares one ApiLoader per selection rather than mixing
            // results.
            String key = TournamentStandings.buildUri(mTournamentId, true).toString();
            if (mFilter > 0) {
                key += ("/filter/" + mFilter);
            }
            if (mLast > 0) {
                key += ("/last/" + mLast);
            }
            mApiLoader = Application.getApiLoaderManager().getApiLoader(key);

            if (mApiLoader == null) {
                mApiLoader = new ApiLoader(mHostActivity.getContentResolver(), this);
                mApiLoader.setId(key);
                Map<String, String> params = new HashMap<String, String>();
                
                // The request sends the text form of each option, while the key above uses the raw
                // numbers.
                if (mFilter > 0) {
                    params.put("filter", TournamentStandings.getFilterString(mFilter));
                }
                if (mLast > 0) {
                    params.put("last", TournamentStandings.getLastString(mLast));
                }
                
                Request apiReq = new Request(TournamentStandings.buildUri(mTournamentId, true),  
                        TournamentStandings.getInstance(),
                        params);
                apiReq.setMaxAge(300);
                mApiLoader.setRequest(apiReq);
                Application.getApiLoaderManager().addApiLoader(mApiLoader);
            }
            mApiLoader.addListener(this);
        }
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Item 17 is shown on this tab; if the menu holds no such item, nothing changes.
        MenuItem filter = menu.findItem(17);
        if (filter != null) {
            filter.setVisible(true);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        boolean ret = false;
        int itemId = item.getItemId();

        // Menu items 100-199 are the standings filter options
        if (itemId >= 100 && itemId < 200) {
            int filter = 0;
            int last = 0;
            // Any id in the range other than these three, such as 100, leaves both values at 0 and
            // so clears the selection; 103 sets last to 6 and also resets filter to 0.
            switch (itemId) {
            case 101:
                filter = 1;
                break;
            case 102:
                filter = 2;
                break;
            case 103:
                last = 6;
                break;
            }
            
            mFilter = filter;
            mLast = last;
            reload();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("filter", mFilter);
        outState.putInt("last", mLast);
    }
    
    private void reload() {

        // createApiLoader only looks up or builds a loader while the field is null, so clearing it
        // here lets the next call pick up the key for the new selection.
        if (mApiLoader != null) {
            mApiLoader.removeListener(this);
            mApiLoader = null;
        }

        // Reset components
        mLoading.resetStatus();

        // Display loading indicators
        mLoading.setStatus(1);
        updateLoadingIndicators();

        // Reinitialize the loader
        getLoaderManager().destroyLoader(getFragmentDataLoaderId());
        // initLoader alone would return the existing loader with its old selection arguments;
        // destroying it first makes onCreateLoader run again with the new mFilter and mLast.
        getLoaderManager().initLoader(getFragmentDataLoaderId(), null, EventProfileStandings.this);

    }
}
