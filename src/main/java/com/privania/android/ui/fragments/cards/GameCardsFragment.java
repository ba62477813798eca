/*
 * Shows card counts for one event's two participants within a tournament. The list is either a
 * flat player list (groupBy 0) or grouped by team (groupBy 1). The event, participant, tournament
 * and grouping values are read in onCreate and saved in onSaveInstanceState. The menu item toggles
 * groupBy and reloads. The loader id, adapter type and sort order all depend on groupBy, so they
 * change together. configureRequest marks matching rows with sync 4 before each request, so the
 * base class can delete the ones left after the batch.
 */
package com.privania.android.ui.fragments.cards;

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
import com.privania.android.players.PlayerCardView;
import com.privania.android.players.PlayerView;
import com.privania.android.database.tables.CardsContract;
import com.privania.android.database.tables.CardsJoinProjection;
import com.privania.android.b.a.events.CardUris;
import com.privania.android.db.DbQuery;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;

public class GameCardsFragment extends BaseCardsFragment {

	private int eventId = 0;
	private int participantId1 = -1;
	private int participantId2 = -1;
	private int tournamentId = -1;
	private int groupBy = 1;

	@Override
	public boolean isScrollable () {
		// Only the phone event activity gets the scrollable layout with fake header and footer.
		return getActivity() instanceof EventActivityPhone;
	}

	@Override
	protected int getLayoutRes () {
		return isScrollable() ? R.layout.fragment_list_event : super.getLayoutRes();
	}

	@Override
	public void onCreate (Bundle inState) {
		super.onCreate(inState);
		getResources();
		eventId = getIntPref("eid", 0);
		participantId1 = getIntPref("pid_1", -1);
		participantId2 = getIntPref("pid_2", -1);
		tournamentId = getIntPref("sp_tid", -1);
		// The stored value overrides the field's initial 1; when it is absent, grouping falls back
		// to 0, the flat list.
		groupBy = getIntPref(
				"group_by", 0);
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("eid", eventId);
		outState.putInt("pid_1", participantId1);
		outState.putInt("pid_2", participantId2);
		outState.putInt("sp_tid", tournamentId);
		outState.putInt("group_by", groupBy);
	}

	@Override
	public void onPrepareOptionsMenu (Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem groupMenuItem = menu.findItem(R.id.menu_group);

		if (groupMenuItem != null) {
			// The icon and title show the mode the tap switches to, not the current one.
			if (groupBy == 0) {
				groupMenuItem.setIcon(R.drawable.ab_ic_user_group);
				groupMenuItem.setTitle(R.string.icon_group_by_teams);
			} else {
				groupMenuItem.setIcon(R.drawable.ab_ic_user);
				groupMenuItem.setTitle(R.string.icon_group_by_players);
			}

			tintMenuIcons(menu);

			// The toggle is disabled and tinted as inactive while there is no content.
			if (hasContent()) {
				groupMenuItem.setEnabled(true);
				groupMenuItem.setIcon(
						AppUtils.tintDrawable(
								groupMenuItem.getIcon(),
								ThemeHelper.getForegroundColorFor(getActivity(), true)));
			} else {
				groupMenuItem.setEnabled(false);
				groupMenuItem.setIcon(
						AppUtils.tintDrawable(
								groupMenuItem.getIcon(),
								ThemeHelper.getForegroundColorFor(getActivity(), false)));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem menuItem) {
		boolean handled;

		switch (menuItem.getItemId()) {
			case R.id.menu_group: {
				// Toggles between 0 and 1.
				setGroupBy(
						groupBy == 0 ?
								1 : 0);
				handled = true;
				break;
			}
			default:
				handled = super.onOptionsItemSelected(menuItem);
				break;
		}

		return handled;
	}

	@Override
	protected int getMenuRes () {
		return R.menu.tournament_topscorers;
	}

	@Override
	protected BaseCursorAdapter2 createAdapter () {
		// groupBy 1 uses PlayerCardView with a group header layout.
		return groupBy == 0 ?
				new PlayerView(getActivity(), R.layout.cards_list_item, null, false)
				:
				new PlayerCardView(getActivity(), R.layout.cards_list_item, null, false,
						R.layout.list_header_groupby, 4);
	}

	@Override
	protected int getLoaderId () {
		// Example: eventId 12 and groupBy 1 give 750000121, so each grouping gets its own loader.
		return 750000000 + eventId*10 + groupBy;
	}

	@Override
	protected Uri getDataUri () {
		return CardsContract.getCardsUri();
	}

	@Override
	protected String getSelection () {
		// The placeholders take participant 1, participant 2 and the tournament id, in the order
		// getSelectionArgs builds them.
		return "(cl.pid=? OR cl.pid=? ) AND cl.sp_tid=?";
	}

	@Override
	protected String[] getSelectionArgs () {
		return new String[]{String.valueOf(participantId1), String.valueOf(participantId2), String.valueOf(tournamentId)};
	}

	@Override
	public Loader onCreateLoader (int loaderId, Bundle bundle) {

		String orderBy;
		if (groupBy == 0) {
			orderBy = " cl.red_cards DESC, cl.yellow_cards DESC, pl.p_name ASC";
		} else {
			// Sorting by team names first keeps each team's rows adjacent under one group header.
			orderBy = " te.s_name ASC, te.p_name ASC, cl.red_cards DESC, cl.yellow_cards DESC, pl.p_name ASC ";
		}

		CursorLoader loader =
				new CursorLoader(
						getActivity(),
						getDataUri(),
						CardsJoinProjection.JOIN_PROJECTION,
						getSelection(),
						getSelectionArgs(),
						orderBy);

		// Content changes reload the cursor at most once every 750 ms.
		loader.setUpdateThrottle(750L);

		return loader;
	}

	@Override
	protected String getAnalyticsLabel () {
		return "Cards by event";
	}

	@Override
	protected Uri getRequestUri () {
		return CardUris.getCardsUri(eventId);
	}

	@Override
	protected void configureRequest (PrivaniaApiRequest request) {
		DbQuery dbQuery = new DbQuery(Privania.getAppContext(), null);

		ContentValues contentValues = new ContentValues();
		contentValues.put(
				"sync",
				4);

		// The where clause names its columns without the cl. prefix used by the loader query, but
		// reuses the same three selection arguments.
		dbQuery.startUpdate(
				0,
				null,
				getDataUri(),
				contentValues,
				"(pid=? OR pid=?) AND sp_tid=? ",
				getSelectionArgs());

		super.configureRequest(request);
	}

	@Override
	protected void reload () {
		destroyLoaders();

		super.reload();

		// Invalidating the menu lets onPrepareOptionsMenu redraw the toggle for the new groupBy.
		getActivity().supportInvalidateOptionsMenu();
	}

	private void setGroupBy (int groupBy) {
		this.groupBy = groupBy;
		// groupBy must be set before reload, since the rebind reads it for the loader id and the
		// adapter.
		reload();
	}
}
