/*
 * Shows a tournament's standings table with a user-chosen sort column, a home, away or last-six
 * filter, and one of two row layouts. Sort and filter are kept as menu item ids. onCreateLoader
 * turns the sort into an ORDER BY, getSelectionArgs turns the filter into filter and last column
 * values, and getLoaderId folds sort, filter and tournament id into one loader id. Every change
 * goes through a setter that calls reload, which drops the old loaders and rebuilds the menu.
 * Before a request all stored rows of the tournament are marked sync 4, and after each completed
 * batch the rows still marked are deleted.
 */
package com.privania.android.ui.fragments.tournaments;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.adapter.standings.StandingsCursorAdapter;
import com.privania.android.database.tables.StandingsContract;
import com.privania.android.database.tables.StandingsProjection;
import com.privania.android.database.tables.tournament.StandingsUris;
import com.privania.android.db.DbQuery;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.fragments.ObservableListFragment;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;
import com.privania.android.utils.SettingsStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StandingsFragment extends ObservableListFragment {

    /**
     * Tournament id read from "sp_tid". It keys the selection, loader id, request URI and sync
     * cleanup.
     */
    private int tournamentId = 0;
    /**
     * Participant ids passed to the adapter. Each is 0 when getIntPref finds no "pid_1" or "pid_2"
     * value.
     */
    private int firstParticipantId = 0;
    private int secondParticipantId = 0;

    /**
     * 0 selects the material layouts and 1 the simple ones. It is stored in the app settings under
     * "st_lf", not in the instance state, so it carries over to every standings screen.
     */
    private int layoutMode = 0;
    /**
     * These hold the menu item ids of the active sort and filter, and are -1 until onCreate. In
     * every switch below, any unknown value falls back to points and complete.
     */
    private int sortOrder = -1;
    private int filterMode = -1;

    public StandingsFragment() {
    }

    @Override
    public boolean isScrollable() {
        // Scrollable only when hosted by EventActivityPhone, which also selects the event list
        // layout.
        return getActivity() instanceof EventActivityPhone;
    }

    @Override
    protected int getLayoutRes() {
        if (!isScrollable()) {
            return super.getLayoutRes();
        } else {
            return R.layout.fragment_list_event;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tournamentId = getIntPref("sp_tid", 0);
        filterMode = getIntPref("filter", R.id.filter_complete);
        sortOrder = getIntPref("st_order", R.id.sort_by_points);
        firstParticipantId = getIntPref("pid_1", 0);
        secondParticipantId = getIntPref("pid_2", 0);

        // Unlike the other fields, this is not in the saved state; it is read from settings on
        // every create.
        layoutMode = SettingsStore.getInt(getActivity(), "st_lf", 0);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        FragmentActivity activity = getActivity();

        MenuItem sortItem = menu.findItem(R.id.standing_sort);
        MenuItem filterItem = menu.findItem(R.id.standing_filter);

        // Both menu groups must exist in the inflated menu; otherwise the menu stays as the parent
        // prepared it.
        if (sortItem != null && filterItem != null) {

            // The active sort and filter items are disabled so the current choice cannot be picked
            // again. reload invalidates the menu, so this runs again after each change.
            switch (sortOrder) {

                case R.id.sort_by_wins:
                    menu.findItem(R.id.sort_by_wins).setEnabled(false);
                    break;

                case R.id.sort_by_draws:
                    menu.findItem(R.id.sort_by_draws).setEnabled(false);
                    break;

                case R.id.sort_by_defeits:
                    menu.findItem(R.id.sort_by_defeits).setEnabled(false);
                    break;

                case R.id.sort_by_goalsfor:
                    menu.findItem(R.id.sort_by_goalsfor).setEnabled(false);
                    break;

                case R.id.sort_by_goalsagainst:
                    menu.findItem(R.id.sort_by_goalsagainst).setEnabled(false);
                    break;

                case R.id.sort_by_goaldiff:
                    menu.findItem(R.id.sort_by_goaldiff).setEnabled(false);
                    break;

                default:
                    menu.findItem(R.id.sort_by_points).setEnabled(false);
                    break;

            }

            switch (filterMode) {

                case R.id.filter_home:
                    menu.findItem(R.id.filter_home).setEnabled(false);
                    break;

                case R.id.filter_away:
                    menu.findItem(R.id.filter_away).setEnabled(false);
                    break;

                case R.id.filter_last6:
                    menu.findItem(R.id.filter_last6).setEnabled(false);
                    break;

                default:
                    menu.findItem(R.id.filter_complete).setEnabled(false);
                    break;
            }

            tintMenuIcons(menu);

            // The sort and filter menus are usable only when the list has content. Their icons are
            // then tinted with the matching enabled or disabled foreground colour, overriding the
            // tint applied just above.
            if (hasContent()) {
                sortItem.setEnabled(true);
                filterItem.setEnabled(true);
                sortItem.setIcon(AppUtils.tintDrawable(sortItem.getIcon(), ThemeHelper.getForegroundColorFor(activity, true)));
                filterItem.setIcon(AppUtils.tintDrawable(filterItem.getIcon(), ThemeHelper.getForegroundColorFor(activity, true)));
            } else {
                sortItem.setEnabled(false);
                filterItem.setEnabled(false);
                sortItem.setIcon(AppUtils.tintDrawable(sortItem.getIcon(), ThemeHelper.getForegroundColorFor(activity, false)));
                filterItem.setIcon(AppUtils.tintDrawable(filterItem.getIcon(), ThemeHelper.getForegroundColorFor(activity, false)));
            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.sort_by_points:
                setSortOrder(R.id.sort_by_points);
                handled = true;
                break;

            case R.id.sort_by_wins:
                setSortOrder(R.id.sort_by_wins);
                handled = true;
                break;

            case R.id.sort_by_draws:
                setSortOrder(R.id.sort_by_draws);
                handled = true;
                break;

            case R.id.sort_by_defeits:
                setSortOrder(R.id.sort_by_defeits);
                handled = true;
                break;

            case R.id.sort_by_goalsfor:
                setSortOrder(R.id.sort_by_goalsfor);
                handled = true;
                break;

            case R.id.sort_by_goalsagainst:
                setSortOrder(R.id.sort_by_goalsagainst);
                handled = true;
                break;

            case R.id.sort_by_goaldiff:
                setSortOrder(R.id.sort_by_goaldiff);
                handled = true;
                break;

            case R.id.filter_complete:
                setFilterMode(R.id.filter_complete);
                handled = true;
                break;

            case R.id.filter_home:
                setFilterMode(R.id.filter_home);
                handled = true;
                break;

            case R.id.filter_away:
                setFilterMode(R.id.filter_away);
                handled = true;
                break;

            case R.id.filter_last6:
                setFilterMode(R.id.filter_last6);
                handled = true;
                break;

            case R.id.standing_layout:
                // Flips 0 to 1 and any other value to 0.
                setLayoutMode((layoutMode == 0) ? 1 : 0);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // layoutMode is left out because it lives in the settings store.
        outState.putInt("sp_tid", tournamentId);
        outState.putInt("filter", filterMode);
        outState.putInt("pid_1", firstParticipantId);
        outState.putInt("pid_2", secondParticipantId);
        outState.putInt("st_order", sortOrder);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // Default order is points, then goal difference, then pid to break ties. Every order
        // starts with st.ts_id, so rows stay grouped by that column. The single-stat sorts have no
        // tie-break after their stat.
        String sortOrder = "st.ts_id ASC, st.points DESC, (st.goals_for - st.goals_against) DESC, st.pid";
        switch (this.sortOrder) {

            case R.id.sort_by_wins:
                sortOrder = "st.ts_id ASC, st.wins DESC ";
                break;

            case R.id.sort_by_draws:
                sortOrder = "st.ts_id ASC, st.draws DESC ";
                break;

            case R.id.sort_by_defeits:
                sortOrder = "st.ts_id ASC, st.defeits DESC ";
                break;

            case R.id.sort_by_goalsfor:
                sortOrder = "st.ts_id ASC, st.goals_for DESC ";
                break;

            case R.id.sort_by_goalsagainst:
                sortOrder = "st.ts_id ASC, st.goals_against DESC ";
                break;

            case R.id.sort_by_goaldiff:
                sortOrder = "st.ts_id ASC, (st.goals_for - st.goals_against) DESC ";
                break;

            default:
                break;

        }

        CursorLoader cl = new CursorLoader(getActivity(), getDataUri(),
                StandingsProjection.PROJECTION, getSelection(), getSelectionArgs(), sortOrder);

        // set update interval to avoid rapid refresh
        cl.setUpdateThrottle(750L);

        return cl;
    }

    @Override
    protected View createEmptyView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        return inflater.inflate(R.layout.event_details_empty, null);
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        // Header and row layouts are chosen together, so both always come from the same layout
        // mode.
        int layoutResId = (layoutMode == 0) ?
                R.layout.standings_list_item_material : R.layout.standings_list_item_simple;
        int headerResId = (layoutMode == 0) ?
                R.layout.standings_list_header_material : R.layout.standings_list_header_simple;

        return new StandingsCursorAdapter(getActivity(), layoutResId, null, false, headerResId,
                3, firstParticipantId, secondParticipantId, sortOrder, filterMode);
    }

    @Override
    protected int getMenuRes() {
        return R.menu.tournament_standings;
    }

    @Override
    protected String getJsonArrayKey() {
        return "standings";
    }

    @Override
    protected Uri getDataUri() {
        return StandingsUris.getStandingsUri();
    }

    @Override
    protected int getLoaderId() {

        // Packs the settings into one id: the sort code 0 to 6 in the units digit, the filter code
        // 0 to 3 in the hundreds digit, the tournament id times 10000, plus 600000000. For
        // example, tournament 15 with filter home (1) and sort by wins (1) gives 100 + 600000000 +
        // 150000 + 1 = 600150101. The codes stay below 10000, so each combination within a
        // tournament gets a distinct id.
        int sort;
        switch (sortOrder) {
            case R.id.sort_by_wins:
                sort = 1;
                break;

            case R.id.sort_by_draws:
                sort = 2;
                break;

            case R.id.sort_by_defeits:
                sort = 3;
                break;

            case R.id.sort_by_goalsfor:
                sort = 4;
                break;

            case R.id.sort_by_goalsagainst:
                sort = 5;
                break;

            case R.id.sort_by_goaldiff:
                sort = 6;
                break;

            default:
                sort = 0;

        }

        int value = 0;
        switch (filterMode) {

            case R.id.filter_home:
                value = 1;
                break;

            case R.id.filter_away:
                value = 2;
                break;

            case R.id.filter_last6:
                value = 3;
                break;

        }
        return value * 100 +
                600000000 + (tournamentId * 10000) +
                sort;
    }

    @Override
    protected String getSelection() {
        return "sp_tid=? AND filter=? AND last=?";
    }

    @Override
    protected String[] getSelectionArgs() {
        // The filter column holds "all", "home" or "away", and the last column holds "all" or
        // "l6". For example, filter_last6 gives {tid, "all", "l6"}, and an unknown filter id falls
        // back to all and all.
        String[] s = new String[]{String.valueOf(tournamentId), "all", "all"};
        switch (filterMode) {

            case R.id.filter_home:
                s[1] = "home";
                s[2] = "all";
                break;

            case R.id.filter_away:
                s[1] = "away";
                s[2] = "all";
                break;

            case R.id.filter_last6:
                s[1] = "all";
                s[2] = "l6";
                break;

            default:
                s[1] = "all";
                s[2] = "all";
                break;

        }

        return s;
    }

    @Override
    protected String getAnalyticsLabel() {
        return "Standings";
    }

    @Override
    protected int getCacheTtl() {
        // 60 * 30, shorter than the tournament list's 60 * 60 * 4 but longer than the followed
        // list's 60.
        return 60 * 30;
    }

    @Override
    protected Uri getRequestUri() {
        // The request is keyed by tournament only, not by the sort or filter.
        return StandingsUris.standingsUri(tournamentId);
    }

    @Override
    protected void configureRequest(PrivaniaApiRequest request) {
        // set rows to sync to finalize table
        final DbQuery db = new DbQuery(Privania.getContext(), null);
        final ContentValues cv = new ContentValues();
        cv.put("sync", 4);
        // The update uses plain sp_tid=? instead of getSelection, so rows of every filter variant
        // of this tournament get sync 4 for the delete in onBatchComplete.
        db.startUpdate(0, null, getDataUri(), cv, "sp_tid=?", new String[]{String.valueOf(tournamentId)});

        super.configureRequest(request);
    }

    @Override
    protected void onDataReceived(JSONObject data) throws JSONException {

        final DbQuery db = new DbQuery(Privania.getContext(), this);
        final ArrayList<ContentProviderOperation> list = new ArrayList<>();
        // This reads the "standings" key directly, the same value getJsonArrayKey returns.
        StandingsContract.parseStandingsList(data.getJSONArray("standings"), list);
        db.startBatch(900004, "com.privania.android", list);

    }

    @Override
    public void onBatchComplete(int token, ContentProviderResult[] results) {
        super.onBatchComplete(token, results);
        // clean table
        final DbQuery db = new DbQuery(Privania.getContext(), null);
        // Runs after each completed batch, whatever its token, and deletes this tournament's rows
        // still marked sync 4 by configureRequest. Other tournaments' rows are untouched.
        db.startDelete(0, null, getDataUri(), "sp_tid=? AND sync=?",
                new String[]{String.valueOf(tournamentId), String.valueOf(4)});
    }

    @Override
    public void onItemClick(AdapterView l, View v, int position, long id) {
        // no action
    }

    @Override
    protected void reload() {
        // Old loaders are destroyed first because the loader id changes with sort and filter. The
        // menu is then invalidated so onPrepareOptionsMenu disables the newly active items; the
        // null check covers a fragment that is no longer attached.
        destroyLoaders();
        super.reload();

        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    private void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        // The value is saved to settings before reload, so it persists beyond this fragment.
        SettingsStore.putInt(getActivity(), "st_lf", this.layoutMode);

        reload();
    }

    private void setSortOrder(int sortOrder) {
        // Each setter stores the value and then reloads, so the new field value reaches the loader
        // id, ORDER BY, selection and menu state.
        this.sortOrder = sortOrder;
        reload();
    }

    private void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
        reload();
    }

}
