/*
 * Shows card counts for a whole tournament. The list is either a flat player list (groupBy 0) or
 * grouped by team (groupBy 1). The tournament and grouping values are read in onCreate and saved
 * in onSaveInstanceState. The menu item flips groupBy and reloads, and the loader id, adapter type
 * and sort order follow the new value. Before each request, configureRequest marks the
 * tournament's rows with sync 4, and the base class deletes the rows still marked once its batch
 * completes.
 */
package com.privania.android.ui.fragments.cards;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.privania.android.database.tables.tournament.CardUris;
import com.privania.android.db.DbQuery;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;

public class TournamentCardsFragment extends BaseCardsFragment {

	private int tournamentId = 0;

	private int groupBy = 1;

	@Override
	public void onCreate (Bundle inState) {
		super.onCreate(inState);

		tournamentId = getIntPref("sp_tid", -1);

		// The stored value overrides the field's initial 1; when it is absent, grouping falls back
		// to 0.
		groupBy = getIntPref(
				"group_by",
				0);
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("sp_tid", tournamentId);

		outState.putInt("group_by", groupBy);
	}

	@Override
	public void onPrepareOptionsMenu (Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem toggleGroupMenuItem = menu.findItem(R.id.menu_group);

		FragmentActivity activity = getActivity();

		// Skips menu setup while the fragment is detached, because tinting needs the activity.
		if (toggleGroupMenuItem != null && activity != null) {

			// The icon and title describe the mode a tap switches to.
			if (groupBy == 0) {
				toggleGroupMenuItem.setIcon(R.drawable.ab_ic_user_group);
				toggleGroupMenuItem.setTitle(R.string.icon_group_by_teams);
			} else {
				toggleGroupMenuItem.setIcon(R.drawable.ab_ic_user);
				toggleGroupMenuItem.setTitle(R.string.icon_group_by_players);
			}
			tintMenuIcons(menu);

			// The toggle is only enabled once content is present.
			if (hasContent()) {
				toggleGroupMenuItem.setEnabled(true);
				toggleGroupMenuItem.setIcon(
						AppUtils.tintDrawable(
								toggleGroupMenuItem.getIcon(),
								ThemeHelper.getForegroundColorFor(getActivity(), true)));
			} else {
				toggleGroupMenuItem.setEnabled(false);
				toggleGroupMenuItem.setIcon(
						AppUtils.tintDrawable(
								toggleGroupMenuItem.getIcon(),
								ThemeHelper.getForegroundColorFor(getActivity(), false)));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem menuItem) {
		boolean handled;

		switch (menuItem.getItemId()) {
			case R.id.menu_group: {
				// Flips between 0 and 1 and triggers a reload.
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
	public Loader onCreateLoader (int loaderId, Bundle bundle) {

		String sort;
		if (groupBy == 0) {
			sort = " cl.red_cards DESC, cl.yellow_cards DESC, pl.p_name ASC";
		} else {
			// Team names lead the sort so each team's rows stay together for the group headers.
			sort = " te.s_name ASC, te.p_name ASC, cl.red_cards DESC, cl.yellow_cards DESC, pl.p_name ASC ";
		}

		CursorLoader loader =
				new CursorLoader(
						getActivity(),
						getDataUri(),
						CardsJoinProjection.JOIN_PROJECTION,
						getSelection(),
						getSelectionArgs(),
						sort);

		// Content changes reload the cursor at most once every 750 ms.
		loader.setUpdateThrottle(750L);

		return loader;
	}

	@Override
	protected int getLoaderId () {
		// Example: tournamentId 5 and groupBy 1 give 730000000 + 5 + 1000 = 730001005.
		return 730000000 + tournamentId + (groupBy * 1000);
	}

	@Override
	protected Uri getDataUri () {
		return CardsContract.getCardsUri();
	}

	@Override
	protected BaseCursorAdapter2 createAdapter () {
		// groupBy 1 uses PlayerCardView with the list_header_groupby header layout.
		return groupBy == 0 ?
				new PlayerView(getActivity(), R.layout.cards_list_item, null, false)
				:
				new PlayerCardView(getActivity(), R.layout.cards_list_item, null, false,
						R.layout.list_header_groupby, 4);
	}

	@Override
	protected String getSelection () {

		return "cl.sp_tid=? ";
	}

	@Override
	protected String[] getSelectionArgs () {
		return new String[]{String.valueOf(tournamentId)};
	}

	@Override
	protected String getAnalyticsLabel () {
		return "Cards by tournament";
	}

	@Override
	protected Uri getRequestUri () {
		return CardUris.cardsUri(tournamentId);
	}

	@Override
	protected void configureRequest (PrivaniaApiRequest request) {
		DbQuery dbQuery = new DbQuery(Privania.getAppContext(), null);

		ContentValues contentValues = new ContentValues();
		contentValues.put(
				"sync",
				4);

		// Marks every row for this tournament before the request runs.
		dbQuery.startUpdate(
				0,
				null,
				getDataUri(),
				contentValues,
				"sp_tid=? ",
				getSelectionArgs());

		super.configureRequest(request);
	}

	@Override
	protected void reload () {
		destroyLoaders();

		super.reload();

		// Refreshes the menu so the toggle shows the new groupBy.
		getActivity().supportInvalidateOptionsMenu();
	}

	private void setGroupBy (int groupBy) {
		this.groupBy = groupBy;
		// groupBy must be set before reload, since the rebind reads it for the loader id and the
		// adapter.
		reload();
	}
}
