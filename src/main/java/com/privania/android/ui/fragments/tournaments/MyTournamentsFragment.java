/*
 * Shows the tournaments the current user follows, read from the user's follow table where
 * following_status is 1 or -1. Rows are sorted by country first, so each country's rows sit
 * together. An extra row of view type 3 and the add-more menu action both log an analytics event
 * and open the category activity. Downloads from the user_follow_tournaments array become one
 * batch, and the parent's deletion of sync 4 rows after the batch is switched off.
 */
package com.privania.android.ui.fragments.tournaments;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.google.android.gms.analytics.HitBuilders;
import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.SessionManager;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.tournament.list.TournamentAddMoreAdapter;
import com.privania.android.tournament.list.TournamentCursorAdapter;
import com.privania.android.database.tables.user.UserFollowTournamentsTable;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.activities.phone.CategoryActivityPhone;
import com.privania.android.ui.activities.tablet.CategoryActivityTablet;
import com.privania.android.ui.views.buttons.TournamentFollowButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTournamentsFragment extends TournamentsListFragment {

    public MyTournamentsFragment() {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        tintMenuIcons(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {

            case R.id.add_more:
                trackAddMoreClick("Action button");
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.tournaments_my;
    }

    @Override
    public void onItemClick(AdapterView l, View v, int position, long id) {
        Adapter adapter = getAdapter();
        // Type 3 is the add-more row, matching the 3 passed to TournamentAddMoreAdapter in
        // createAdapter. Type 1 rows toggle their follow button, and any exception there is
        // dropped silently.
        if (adapter != null && adapter.getItemViewType(position) == 3) {
            trackAddMoreClick("My tournaments");
        } else if (adapter != null && adapter.getItemViewType(position) == 1) {
            try {
                TournamentFollowButton button = (TournamentFollowButton) v.findViewById(R.id.tournament_follow_button);
                button.toggle();
            } catch (Exception ignored) {
            }
        } else {
            super.onItemClick(l, v, position, id);
        }
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        // Items use the regular list layout, and list_header_groupby is the header layout. fade is
        // applied before the adapter is returned.
        TournamentCursorAdapter adapter = new TournamentAddMoreAdapter(getActivity(), R.layout.tournaments_list_item,
                null, false, R.layout.list_header_groupby, 3);
        adapter.fade();
        return adapter;
    }

    @Override
    protected String getSortOrder() {
        // Same keys as the parent's order, with countryFK put in front.
        return "tto.countryFK, tto.gender DESC, tto.division ASC, tto.name";
    }

    @Override
    protected int getLoaderId() {
        return 530000000;
    }

    @Override
    protected Uri getDataUri() {
        // Both URIs are built from the session's user id at call time, so the list and the request
        // follow whoever is signed in then.
        return UserFollowTournamentsTable.userTournamentsUri(String.valueOf(SessionManager.getInstance().getUserId()));
    }

    @Override
    protected String getSelection() {
        return "(ufto.following_status=? OR ufto.following_status=?)";
    }

    @Override
    protected String[] getSelectionArgs() {
        // Both following_status values, 1 and -1, count as followed for this list.
        return new String[]{"1", "-1"};
    }

    @Override
    protected String getCacheLabel() {
        return "user_follow_tournaments";
    }

    @Override
    protected String getAnalyticsLabel() {
        return "My tournaments";
    }

    @Override
    protected Uri getRequestUri() {
        return UserFollowTournamentsTable.tournamentsUri(String.valueOf(SessionManager.getInstance().getUserId()));
    }

    @Override
    protected int getCacheTtl() {
        // Far shorter than the parent's 60 * 60 * 4, so the followed list is refetched much more
        // often.
        return 60;
    }

    @Override
    protected String getJsonArrayKey() {
        return "user_follow_tournaments";
    }

    @Override
    protected void onDataReceived(JSONObject data) throws JSONException {
        final DbQuery db = new DbQuery(Privania.getContext(), this);
        final ArrayList<ContentProviderOperation> list = new ArrayList<>();
        UserFollowTournamentsTable.addTournaments(data.getJSONArray(getJsonArrayKey()), list);
        // This uses the same batch token as the parent list, so onBatchComplete reaches the
        // overridden clearSyncedRows below.
        db.startBatch(900011, "com.privania.android", list);
    }

    @Override
    protected void clearSyncedRows(int token, ContentProviderResult[] results) {
    }

    private void trackAddMoreClick(String action) {
        Privania.getTracker().send(getActivity(),
                new HitBuilders.EventBuilder("User Interface", "Add more tournaments").setLabel(action), null, null);

        // The event is sent first. Then the category activity starts with extra type 1, using the
        // tablet class when usesSecondaryToolbar is true and the phone class otherwise.
        Intent intent = new Intent();
        intent.putExtra("type", 1);
        intent.setClass(getActivity(), usesSecondaryToolbar() ? CategoryActivityTablet.class : CategoryActivityPhone.class);
        startActivity(intent);
    }

}
