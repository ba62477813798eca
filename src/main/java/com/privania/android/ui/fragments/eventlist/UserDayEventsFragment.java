/*
 * Lists the events a user follows within one day, grouped by tournament. Today is the default day,
 * and filters are enabled only for today. The user id and the day bounds are read in onCreate and
 * saved on state save. The active filter is used three times: getSelection adds a clause,
 * getSelectionArgs adds the matching argument, and getLoaderId picks an id range. Tapping a
 * tournament header opens that tournament; tapping an event falls back to the base click handling.
 */
package com.privania.android.ui.fragments.eventlist;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.google.android.gms.analytics.HitBuilders;
import com.privania.android.R;
import com.privania.android.SessionManager;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.events.HeaderView;
import com.privania.android.events.MatchEventView;
import com.privania.android.db.events.MatchEventsProjection;
import com.privania.android.database.tables.user.UserFollowEventsTable;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.ui.activities.SystemFragmentHost;
import com.privania.android.ui.fragments.system.BaseNavigationDrawerFragment;
import com.privania.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDayEventsFragment extends BaseEventsFragment {

    private int userId = 0;
    private int since = 0;
    private int until = 0;

    @Override
    protected Uri getDataUri() {
        return UserFollowEventsTable.userEventsUri(String.valueOf(userId));
    }

    @Override
    protected View createEmptyView() {
        return getActivity().getLayoutInflater().inflate(R.layout.events_list_empty, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user defaults to the signed-in session user, and the day to the start of today.
        userId = getIntPref("uid", SessionManager.getInstance().getUserId());
        since = getIntPref("since", AppUtils.startOfTodaySeconds());
        // The day range is given in seconds: until is since + 86399, the last second of that day.
        // With the selection's start_ts >= since AND start_ts < until, the range is half-open.
        until = getIntPref("until", since + 86399); // end of day
    }

    @Override
    protected void syncEvents() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("uid", userId);
        outState.putInt("since", since);
        outState.putInt("until", until);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        final Adapter adapter = getAdapter();
        // Header rows are handled here; everything else goes to the base phone/tablet handling.
        if (adapter instanceof HeaderView
                && ((HeaderView) adapter).isHeader(position)) {
            final Cursor cursor = (Cursor) adapter.getItem(position);
            // The item cursor is only read when it is open and on a real row.
            if (cursor != null && !cursor.isClosed()
                    && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
                // Column 2 holds the tournament id and column 4 the name broadcast below.
                final int tournamentId = cursor.getInt(2);

                Activity activity = getActivity();
                if (activity instanceof SystemFragmentHost) {
                    // Drawer selection is best effort: a missing drawer or any exception skips it,
                    // and the broadcast and analytics event are still sent.
                    try {
                        BaseNavigationDrawerFragment fragment =
                                ((SystemFragmentHost) activity).getDrawerFragment();
                        if (fragment != null) {
                            // getIntValue is given the tournament id as its second argument, and
                            // the position it returns is selected in the drawer.
                            int defaultPosition = fragment.getIntValue("tournament",
                                    tournamentId);
                            fragment.selectPosition(defaultPosition, true);
                        }
                    } catch (Exception ignored) {

                    }
                }

                final Intent intent = new Intent("la_tournament");
                intent.putExtra("name", cursor.getString(4));
                intent.putExtra("sp_tid", tournamentId);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                Privania.getTracker().sendEvent(getActivity(),
                        new HitBuilders.EventBuilder("User Interface", "Tournament selected")
                                .setLabel("My events"), null, null);
            }
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    protected int getLoaderId() {
        int baseId;
        int filter = getFilter();
        // Each filter gets its own range, offset by the day start. For example, filter 3 gives
        // 370000000 + since. Filter 1 and any unknown code share 300000000 with the base class.
        switch (filter) {
            case 2:
                baseId = 360000000;
                break;
            case 3:
                baseId = 370000000;
                break;
            case 4:
                baseId = 380000000;
                break;
            case 5:
                baseId = 390000000;
                break;
            default:
                baseId = 300000000;
        }

        return baseId + since;
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        BaseCursorAdapter2 adapter = super.createAdapter();
        // The follow button is hidden only when the base adapter is a MatchEventView.
        if (adapter instanceof com.privania.android.events.MatchEventView) {
            ((com.privania.android.events.MatchEventView) adapter).hideFollowButton();
        }
        return adapter;
    }

    @Override
    protected String getSelection() {
        String where = "start_ts>=? AND start_ts<?";
        // Clauses must line up with getSelectionArgs: 2, 4 and 5 add one status placeholder, 3
        // adds a followed-team-or-event condition with no argument, and 1 adds nothing.
        switch (getFilter()) {
            case 2:
            case 4:
            case 5:
                where = where + " AND status_type=?";
                break;
            case 3:
                where = where + " AND (ufte1.following_status='1' OR " +
                        " ufte2.following_status='1' OR " +
                        " ufe.following_status='1')";
                break;
        }
        return where;
    }

    @Override
    protected String[] getSelectionArgs() {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(since));
        args.add(String.valueOf(until));

        int filter = getFilter();
        switch (filter) {
            case 2:
            case 4:
            case 5:
                // Maps the filter to its status value: 2 gives inprogress, 4 finished and 5
                // notstarted. For example, filter 4 yields [since, until, "finished"].
                String statusType = "inprogress";
                if (filter == 5)
                    statusType = "notstarted";
                else if (filter == 4)
                    statusType = "finished";
                args.add(statusType);
                break;
        }
        String[] selectionArgs = new String[args.size()];
        args.toArray(selectionArgs);
        return selectionArgs;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Sorting by tournament and then country keeps each tournament's events together under one
        // header, in start-time order.
        String sortOrder = "tournament_name ASC, e.countryFK ASC, start_ts ASC, e.eid";
        CursorLoader cursorLoader = new CursorLoader(getActivity(), getDataUri(),
                MatchEventsProjection.eventProjection, getSelection(), getSelectionArgs(), sortOrder);
        cursorLoader.setUpdateThrottle(2000);
        return cursorLoader;
    }

    @Override
    protected String getCacheLabel() {
        return "ufe_events";
    }

    @Override
    protected String getAnalyticsLabel() {
        return "Events by user/day";
    }

    @Override
    protected Uri getRequestUri() {
        return UserFollowEventsTable.followedEventsSince(String.valueOf(userId), since);
    }

    @Override
    protected void configureRequest(PrivaniaApiRequest request) {
        // Only today's request is raised to high Volley priority; other days keep the request's
        // default.
        if (since == AppUtils.startOfTodaySeconds())
            request.setPriority(Request.Priority.HIGH);
    }

    @Override
    protected boolean isFilterEnabled() {
        // Filters and the base auto-select are enabled only when the day shown is today.
        return since == AppUtils.startOfTodaySeconds();
    }

}
