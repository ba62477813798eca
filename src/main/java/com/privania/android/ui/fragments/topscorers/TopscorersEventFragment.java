/*
 * Shows the top scorers of the two participants of one sporting event within its tournament,
 * either as a flat ranking or grouped under team headers. The event, participant and tournament
 * IDs and the grouping mode are read in onCreate under the same keys onSaveInstanceState writes,
 * and the queries, loader ID and request URI are derived from them. Choosing the group menu item
 * toggles groupMode, which changes the adapter, the sort order and the loader ID; reload then
 * rebuilds the list and refreshes the menu. Before each request the cached rows for this event are
 * marked with sync state 4, so the base class can delete any still marked after the import batch.
 */
package com.privania.android.ui.fragments.topscorers;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.adapters.player.PlayerHeaderAdapter;
import com.privania.android.adapters.player.PlayerListAdapter;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.database.tables.TopScorerProjection;
import com.privania.android.database.tables.TopScorerTable;
import com.privania.android.b.a.events.TopScorersUris;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;

/**
 * A list fragment containing top scorers for a specific sporting event.
 */
public class TopscorersEventFragment extends TopscorersFragment {

	// The ID of the event
	private int eventId = 0;

	// IDs of participants in the event
	private int firstPid = -1;
	private int secondPid = -1;

	// ID of the tournament
	private int tournamentId = -1;

	// Preference for player or team grouping
	private int groupMode = 1;

	@Override
	public boolean isScrollable() {
		// True only when the fragment is hosted by EventActivityPhone; getLayoutRes uses it to
		// choose the event list layout over the base layout.
		return (getActivity() instanceof EventActivityPhone);
	}

	@Override
	protected int getLayoutRes() {
		return isScrollable() ? R.layout.fragment_list_event : super.getLayoutRes();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getResources();

		// Read the sporting event ID
		eventId = getIntPref("eid", 0);
		firstPid = getIntPref("pid_1", -1);
		secondPid = getIntPref("pid_2", -1);
		tournamentId = getIntPref("sp_tid", -1);

		// Are we grouping by team?
		groupMode = getIntPref("group_by", 0);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem groupItem = menu.findItem(R.id.menu_group);
		if (groupItem != null) {

			// Mode 0 is the flat list, so the item offers switching to team grouping; any other
			// mode offers switching back to the player list.
			if (groupMode == 0) {
				groupItem.setIcon(R.drawable.ab_ic_user_group);
				groupItem.setTitle(R.string.icon_group_by_teams);
			} else {
				groupItem.setIcon(R.drawable.ab_ic_user);
				groupItem.setTitle(R.string.icon_group_by_players);
			}

			// All menu icons are tinted first, then the group icon is tinted again with the
			// enabled or disabled foreground colour, so its look follows hasContent rather than
			// the generic tint.
			tintMenuIcons(menu);

			if (hasContent()) {
				groupItem.setEnabled(true);
				groupItem.setIcon(AppUtils.tintDrawable(groupItem.getIcon(), ThemeHelper.getForegroundColorFor(getActivity(), true)));
			} else {
				groupItem.setEnabled(false);
				groupItem.setIcon(AppUtils.tintDrawable(groupItem.getIcon(), ThemeHelper.getForegroundColorFor(getActivity(), false)));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		switch (item.getItemId()) {
			case R.id.menu_group: {

				// Flips 0 to 1 and any other value to 0.
				int tmpGroupMode = groupMode == 0 ? 1 : 0;
				setGroupMode(tmpGroupMode);
				handled = true;
				break;
			}

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("eid", eventId);
		outState.putInt("pid_1", firstPid);
		outState.putInt("pid_2", secondPid);
		outState.putInt("sp_tid", tournamentId);
		outState.putInt("group_by", groupMode);
	}

	@Override
	protected int getMenuRes() {
		return R.menu.tournament_topscorers;
	}

	@Override
	protected BaseCursorAdapter2 createAdapter() {
		return groupMode == 0 ? new PlayerListAdapter(getActivity(), R.layout.topscorers_list_item, null,
				false) : new PlayerHeaderAdapter(getActivity(), R.layout.topscorers_list_item, null, false,
				R.layout.list_header_groupby, 3);
	}

	@Override
	protected int getLoaderId() {
		// The mode takes the last digit and the event ID is scaled by ten, so both modes of one
		// event get distinct loaders: eventId 5 gives 720000050 when flat and 720000051 when
		// grouped.
		return 720000000 + (eventId * 10) + groupMode;
	}

	@Override
	protected Uri getDataUri() {
		return TopScorerTable.getTopScorersUri();
	}

	@Override
	protected String getSelection() {
		return "(ts.pid=? OR ts.pid=? ) AND ts.sp_tid=? ";
	}

	@Override
	protected String[] getSelectionArgs() {
		// The order must match the three placeholders in getSelection and in the update in
		// configureRequest: first participant, second participant, then tournament.
		return new String[] { String.valueOf(firstPid), String.valueOf(secondPid), String.valueOf(tournamentId) };
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Flat mode ranks by goals descending, then penalties ascending, then player name; grouped
		// mode sorts by team names first, so each team's scorers sit together under their header.
		CursorLoader loader = new CursorLoader(getActivity(), getDataUri(), TopScorerProjection.topScorerPlayerColumns, getSelection(),
				getSelectionArgs(), groupMode == 0 ? " goals DESC, penalties ASC, pl.p_name ASC"
						: " te.s_name ASC, te.p_name ASC, ts.goals DESC, ts.penalties ASC, pl.p_name ASC ");

		// The loader delivers content changes to the list at most once every 750 ms.
		loader.setUpdateThrottle(750);

		return loader;
	}

	@Override
	protected String getAnalyticsLabel() {
		return "Topscorers by event";
	}

	@Override
	protected Uri getRequestUri() {
		return TopScorersUris.getTopScorersUri(eventId);
	}

	@Override
	protected void configureRequest(PrivaniaApiRequest handler) {

		// Mark the cached rows of this event with sync state 4
		DbQuery tsQuery = new DbQuery(Privania.getInstance(), null);
		ContentValues values = new ContentValues();
		values.put("sync", Integer.valueOf(4));
		// This runs before super.configureRequest, so the marks are in place before the request is
		// set up and its data is imported.
		tsQuery.update(0, null, getDataUri(), values, "(pid=? OR pid=?) AND sp_tid=? ",
				getSelectionArgs());

		super.configureRequest(handler);
	}

	@Override
	protected void reload() {
		// Loaders are destroyed before the base reload, so the list is rebuilt under the new
		// loader ID and adapter; invalidating the menu afterwards makes onPrepareOptionsMenu
		// redraw the group item for the new mode.
		destroyLoaders();
		super.reload();
		getActivity().supportInvalidateOptionsMenu();
	}

	private void setGroupMode(int mode) {
		groupMode = mode;
		reload();
	}

}
