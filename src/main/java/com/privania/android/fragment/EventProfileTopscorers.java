/*
 * Lists the top scorers of both teams in an event, grouped under a header per team. A CursorLoader
 * selects rows whose team_fk matches either participant, ordered by goals, and generateContentView
 * walks that cursor once per team, keeping only matching rows. createApiLoader attaches this
 * fragment to a shared ApiLoader keyed by the API form of the event's topscorers URI, and an
 * ApiException error swaps in the no-data message.
 */
package com.privania.android.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.api.ApiException;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.ApiLoaderListener;
import com.privania.android.api.entities.EventTopscorers;
import com.privania.android.api.entities.Topscorers;
import com.privania.android.api.network.Request;

public class EventProfileTopscorers extends EventProfileFragment {
    
    @Override
    public int getEventProfileType() {
        return 4;
    }

    @Override
    String getAnalyticsTrackerId() {
        return "/event/topscorers";
    }
    
    @Override
    protected int getFragmentDataLoaderId() {
        return 5;
    }

    @Override
    public void generateContentView(Cursor data, ViewGroup container) {
        container.removeAllViews();
        
        // Each section is a header followed by that team's rows; the same cursor is scanned twice,
        // once per participant id, so order inside each section follows goals DESC.
        createContentHeader(container, mP1Name);
        createRows(container, data, mPid1);
        
        createContentHeader(container, mP2Name);
        createRows(container, data, mPid2);
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> ret = null;
        if (id == 5) {
            EventTopscorers et = new EventTopscorers();
            // Both participant ids fill the team_fk placeholders, so the cursor holds rows for
            // both sides and createRows splits them.
            String[] _arg = {String.valueOf(mPid1), String.valueOf(mPid2)};
            CursorLoader loader = new CursorLoader(mHostActivity,
                    et.buildUri(mEventId, false),
                    Topscorers.TopscorersQuery.PROJECTION, "team_fk=? OR team_fk=?",
                    _arg, "goals DESC");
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
            EventTopscorers et = new EventTopscorers();
            String key = et.buildUri(mEventId, true).toString();
            mApiLoader = Application.getApiLoaderManager().getApiLoader(key);
            if (mApiLoader == null) {
                mApiLoader = new ApiLoader(mHostActivity.getContentResolver(), this);
                mApiLoader.setId(key);
                // This request is built with no parameters, and no max age is set on it here.
                Request request = new Request(et.buildUri(mEventId, true),  et);
                mApiLoader.setRequest(request);
                Application.getApiLoaderManager().addApiLoader(mApiLoader);
            }

            mApiLoader.addListener(this);
        }
    }
    
    @Override
    public void onApiLoaderStatusChange(ApiLoader apiLoader, ApiLoaderListener.Status status) {

        super.onApiLoaderStatusChange(apiLoader, status);

        // Only an ApiException changes the message; other errors keep the base class handling.
        if (status == ApiLoaderListener.Status.ERROR) {
            if (apiLoader.getException() instanceof ApiException) {
                setNoStatsError();
            }
        }
    }
    
    private final void setNoStatsError() {
        TextView t1 = (TextView)getView().findViewById(R.id.event_noinfo_text1);
        TextView t2 = (TextView)getView().findViewById(R.id.event_noinfo_text2);
        t1.setText(R.string.game_stats_nodata);
        t2.setVisibility(View.GONE);
    }

    /**
     * The team name goes in the title; the name field is emptied and given the text appearance
     * that the theme's textBold attribute resolves to.
     */
    private final void createContentHeader(ViewGroup container, String pName) {
        View header = mHostActivity.getLayoutInflater().inflate(R.layout.topscorer_header, null);
        TextView title = (TextView)header.findViewById(R.id.title);
        TextView name = (TextView)header.findViewById(R.id.name);
        title.setText(pName);
        name.setText("");
        TypedValue tv = new TypedValue();
        mHostActivity.getTheme().resolveAttribute(R.attr.textBold, tv, true);
        name.setTextAppearance(mHostActivity, tv.resourceId);
        container.addView(header);
    }

    /**
     * Rewinds the cursor and walks the whole result on each call, adding a row only where column 5
     * equals pid; column 1 is the player name and columns 7, 8 and 10 are the counts shown. Rows
     * of the other team are skipped.
     */
    private final void createRows(ViewGroup container, Cursor data, int pid) {
        LayoutInflater inflater = mHostActivity.getLayoutInflater();
        data.moveToFirst();
        while (!data.isAfterLast()) {
            if (data.getInt(5) == pid) {
                View row = inflater.inflate(R.layout.topscorer_row, null);
                TextView name = (TextView)row.findViewById(R.id.name);
                TextView goals = (TextView)row.findViewById(R.id.regular);
                TextView penalties = (TextView)row.findViewById(R.id.penalties);
                TextView missed = (TextView)row.findViewById(R.id.missed_penalties);
                name.setText(data.getString(1));
                goals.setText(String.valueOf(data.getInt(7)));
                penalties.setText(String.valueOf(data.getInt(8)));
                missed.setText(String.valueOf(data.getInt(10)));
                container.addView(row);
            }    
            data.moveToNext();
        }
    }
}
