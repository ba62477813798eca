/*
 * Lists the teams the current session's user follows, read through a cursor loader from that
 * user's followed-teams address. Server JSON is turned into content provider operations and
 * applied as one batch, with this fragment as the listener. The add-more row and the menu action
 * both log an analytics event and open the category screen, while a team row toggles its follow
 * button. Stopping the fragment may start the followed-teams sync inherited from
 * BaseTeamPopularFragment.
 */
package com.privania.android.ui.fragments.teams;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.google.android.gms.analytics.HitBuilders;
import com.privania.android.R;
import com.privania.android.SessionManager;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.adapters.team.AddMoreTeamsAdapter;
import com.privania.android.adapters.team.TeamListAdapter;
import com.privania.android.database.tables.TeamProjection;
import com.privania.android.database.tables.user.UserFollowTeamsTable;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.activities.phone.CategoryActivityPhone;
import com.privania.android.ui.activities.tablet.CategoryActivityTablet;
import com.privania.android.ui.views.buttons.TeamFollowButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the collection of teams a user follows.
 */
public class MyTeamsFragment extends BaseTeamPopularFragment {

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        tintMenuIcons(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only add_more reaches this true; every other item returns the superclass result
        // directly.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.add_more:
                openAddTeams("Action button");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.teams_my;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = getAdapter();

        // View type 3 is the value given to AddMoreTeamsAdapter in createAdapter, so that row
        // opens the add-teams screen.
        if(adapter != null && adapter.getItemViewType(position) == 3) {
            openAddTeams("My teams");
        }
        else if(adapter != null && adapter.getItemViewType(position) == 1) {
            // Rows of type 1 toggle the follow button inside the row; if the row has no such
            // button the exception is swallowed and the tap is ignored.
            try {
                TeamFollowButton teamFollowButton = (TeamFollowButton) view.findViewById(R.id.team_follow_button);
                teamFollowButton.toggle();
            } catch (Exception e) {
            }
        }
        else {
            // Other rows go to BaseTeamPopularFragment.onItemClick, which does nothing.
            super.onItemClick(parent, view, position, id);
        }
    }


    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = new CursorLoader(getActivity(), getDataUri(), TeamProjection.teamFollowColumns, getSelection(), getSelectionArgs(), getSortOrder());
        // The 500 ms throttle limits requeries when many rows change at once, such as during a
        // batch of follow updates.
        cursorLoader.setUpdateThrottle(500);
        return cursorLoader;
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        // The trailing 3 is the view type that onItemClick checks for the add-more row.
        TeamListAdapter teamListAdapter = new AddMoreTeamsAdapter(getActivity(), R.layout.teams_list_item, null, false, R.layout.list_header_groupby, 3);
        teamListAdapter.enableEditMode();
        return teamListAdapter;
    }

    @Override
    protected String getSortOrder() {
        // Sorting by country first keeps one country's teams together, matching the group-by
        // header layout passed to the adapter.
        return "te.countryFK, s_name ASC";
    }

    @Override
    protected int getLoaderId() {
        return 820000000;
    }

    @Override
    protected Uri getDataUri() {
        return UserFollowTeamsTable.userTeamsUri(String.valueOf(SessionManager.getInstance().getUid()));
    }

    @Override
    protected String getSelection() {
        return "(ufte.following_status=? OR ufte.following_status=?)";

    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{"1", "-1"};
    }

    @Override
    protected String getCacheLabel() {
        return "user_follow_teams";
    }

    @Override
    protected String getAnalyticsLabel() {
        return "My teams";
    }

    @Override
    protected Uri getRequestUri() {
        // Requests go to the user's teams address while the loader reads the followed-teams
        // address; the session uid keys both.
        return UserFollowTeamsTable.teamsUri(String.valueOf(SessionManager.getInstance().getUid()));
    }

    @Override
    protected int getCacheTtl() {
        // A TTL of 60, against 3600 in BaseTeamPopularFragment, so this list is refetched far more
        // often.
        return 60;
    }

    @Override
    protected String getJsonArrayKey() {
        return "user_follow_teams";
    }

    @Override
    protected void onDataReceived(JSONObject jsonObject) throws JSONException {
        DbQuery dbQuery = new DbQuery(Privania.getResolver(), this);
        ArrayList<ContentProviderOperation> teams = new ArrayList<ContentProviderOperation>();
        // A response without the user_follow_teams key throws JSONException to the caller.
        UserFollowTeamsTable.addTeams(jsonObject.getJSONArray(getJsonArrayKey()), teams);
        dbQuery.request(900011, "com.privania.android", teams);
    }

    private void openAddTeams(String label) {
        // Build and send an Event.
        Privania.getAnalytics().sendEvent(getActivity(),
                new HitBuilders.EventBuilder()
                        .setCategory("User Interface")
                        .setAction("Add more teams")
                        .setLabel(label),
                null, null);

        // The caller's label tells the menu action apart from the list row in the event. The
        // category screen opens with type 2, using its tablet variant when a secondary toolbar is
        // in use.
        Intent tIntent = new Intent();
        tIntent.putExtra("type", 2);
        tIntent.setClass(getActivity(), usesSecondaryToolbar() ? CategoryActivityTablet.class : CategoryActivityPhone.class);
        startActivity(tIntent);
    }


}
