/*
 * Lists per-side match statistics for an event, one row per cursor entry showing each side's value
 * and a localized stat name. Rows come from a CursorLoader over the event's stats URI, while
 * createApiLoader attaches this fragment to a shared ApiLoader whose request cache time depends on
 * the match status. Before kickoff no cursor loader is made and the empty view is shown instead.
 * An API error of type ApiException swaps the no-info text for a no-data message.
 */
package com.privania.android.fragment;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.api.ApiException;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.ApiLoaderListener;
import com.privania.android.api.entities.EventStats;
import com.privania.android.api.network.Request;

import java.util.HashMap;
import java.util.Map;

public class EventProfileStats extends EventProfileFragment {

    @Override
    public int getEventProfileType() {
        return 3;
    }

    @Override
    String getAnalyticsTrackerId() {
        return "/event/stats";
    }
    
    @Override
    protected int getFragmentDataLoaderId() {
        return 4;
    }

    @Override
    public void generateContentView(Cursor data, ViewGroup container) {

        // Bind data to view
        container.removeAllViews();
        // Column 2 holds the stat key and columns 3 and 4 the integer values of the two sides; an
        // empty cursor leaves the container cleared with no rows.
        data.moveToFirst();
        LayoutInflater infalter = mHostActivity.getLayoutInflater();
        while (!data.isAfterLast()) {
            View row = infalter.inflate(R.layout.event_stat_row, null);
            TextView pid1Value = (TextView) row.findViewById(R.id.pid1_value);
            TextView pid2Value = (TextView) row.findViewById(R.id.pid2_value);
            TextView statId = (TextView) row.findViewById(R.id.stat_id);

            String pid1 = String.valueOf(data.getInt(3));
            String pid2 = String.valueOf(data.getInt(4));
            String stat = data.getString(2);

            // Possession values get a percent sign, e.g. 58 and 42 become 58% and 42%; the key
            // match ignores case.
            if (stat != null && stat.equalsIgnoreCase("possession")) {
                pid1 += "%";
                pid2 += "%";
            }

            pid1Value.setText(pid1);
            pid2Value.setText(pid2);
            statId.setText(getStatName(stat));
            container.addView(row);

            data.moveToNext();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        
        Loader<Cursor> ret = null;
        // For a match that has not started, the empty container replaces the content, the database
        // part of the loading status is marked unfinished and ret stays null, so no loader is
        // created for any id, the base class's included.
        if (mStatusType != null && mStatusType.equalsIgnoreCase("notstarted")) {
            getView().findViewById(R.id.evnetProfileEmptyContainer).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.event_profile_content_container).setVisibility(View.GONE);
            mLoading.setDatabaseFinished(false);
            updateLoadingIndicators();
        } else if (id == 4) {
            // Stats are ordered by sort_order ascending, and content changes are passed on at most
            // once every 2000 ms.
            CursorLoader loader = new CursorLoader(mHostActivity,
                    EventStats.buildUri(mEventId, false),
                    EventStats.EventStatsQuery.PROJECTION, null, null,
                            "sort_order ASC");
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
            // The key is the API form of the stats URI, so fragments for the same event share one
            // ApiLoader through the manager.
            String key = EventStats.buildUri(mEventId, true).toString();
            
            mApiLoader = Application.getApiLoaderManager().getApiLoader(key);

            if (mApiLoader == null) {
                mApiLoader = new ApiLoader(mHostActivity.getContentResolver(), this);
                mApiLoader.setId(key);

                // Generate Request object
                Map<String, String> params = new HashMap<String, String>();
                Request apiReq = new Request(EventStats.buildUri(mEventId, true), EventStats.getInstance(), params);

                // Set cache times based on game state
                if (mStatusType.equalsIgnoreCase("notstarted")) {
                    apiReq.setMaxAge(3600);
                } else if (mStatusType.equalsIgnoreCase("inprogress")) {
                    apiReq.setMaxAge(60);
                } else if (mStatusType.equalsIgnoreCase("finished")) {
                    apiReq.setMaxAge(1800);
                } else {
                    apiReq.setMaxAge(1800);
                }

                mApiLoader.setRequest(apiReq);
                Application.getApiLoaderManager().addApiLoader(mApiLoader);
            }

            mApiLoader.addListener(this);
        }
    }
    
    @Override
    public void onApiLoaderStatusChange(ApiLoader apiLoader, ApiLoaderListener.Status status) {

        super.onApiLoaderStatusChange(apiLoader, status);

        // Only an ApiException changes the message; other failures keep what the base class shows.
        if (status == ApiLoaderListener.Status.ERROR) {
            if (apiLoader.getException() instanceof ApiException) {
                setNoStatsError();
            }
        }
    }
    
    /**
     * Maps a known key, compared without case, to its string resource, e.g. "Corner" to
     * game_stats_corners; an unknown key comes back unchanged, as do null and the empty string.
     */
    private final String getStatName(String s) {
        
        if (s != null && !s.equalsIgnoreCase("")) {
        
            Resources r = mHostActivity.getResources();
            if (s.equalsIgnoreCase("possession")) {
                s = r.getString(R.string.game_stats_possession);
            } else if (s.equalsIgnoreCase("foulcommit")) {
                s = r.getString(R.string.game_stats_foulcommit);
            } else if (s.equalsIgnoreCase("throwin")) {
                s = r.getString(R.string.game_stats_throwin);
            } else if (s.equalsIgnoreCase("offside")) {
                s = r.getString(R.string.game_stats_offside);
            } else if (s.equalsIgnoreCase("crosss")) {
                s = r.getString(R.string.game_stats_crosss);
            } else if (s.equalsIgnoreCase("yellow_cards")) {
                s = r.getString(R.string.game_stats_yellow_cards);
            } else if (s.equalsIgnoreCase("red_cards")) {
                s = r.getString(R.string.game_stats_red_cards);
            } else if (s.equalsIgnoreCase("shotoff")) {
                s = r.getString(R.string.game_stats_shotoff);
            } else if (s.equalsIgnoreCase("blocked_shots")) {
                s = r.getString(R.string.game_stats_blocked_shots);
            } else if (s.equalsIgnoreCase("shoton")) {
                s = r.getString(R.string.game_stats_shoton);
            } else if (s.equalsIgnoreCase("corner")) {
                s = r.getString(R.string.game_stats_corners);
            } else if (s.equalsIgnoreCase("counter")) {
                s = r.getString(R.string.game_stats_counter);
            }
        }
        return s;
    }
    
    /**
     * Reuses the no-info view: the first line becomes the no-data message and the second line is
     * hidden.
     */
    private final void setNoStatsError() {
        TextView t1 = (TextView)getView().findViewById(R.id.event_noinfo_text1);
        TextView t2 = (TextView)getView().findViewById(R.id.event_noinfo_text2);
        t1.setText(R.string.game_stats_nodata);
        t2.setVisibility(View.GONE);
    }
}
