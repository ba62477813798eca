/*
 * Builds the tournament-picking content of a wizard page from a JSON list embedded in the code.
 * generateContent selects one list by an exact match on the inherited mUserCountryCode ("de",
 * "hu", "es", "it", "fr" or "nl") and parses it with Gson. It then walks the list in order,
 * inflating a country header each time the cid value changes and one row with a follow toggle for
 * each tournament. A button labelled from R.string.more_tournaments is always appended last. The
 * other overrides supply the page layout, title and text from resources, and each of them reads
 * through getActivity().
 */
package com.privania.android.fragment.wizard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privania.android.R;
import com.privania.android.view.FollowButtonTournament;

/**
 * Wizard page whose content is a list of tournaments grouped by country. Which tournaments appear,
 * and which start checked, depends on the user's country code.
 */
public class WizardPage3 extends WizardPageAbstract {

	/**
	 * Fills contentRootView in order: headers and rows for the chosen list, then the button. Each
	 * JSON object must carry name, id, af, cid and c_name. getAsInt and getAsString would throw if
	 * a field were missing or had the wrong type, so a new entry needs all five.
	 */
	@Override
	protected void generateContent(ViewGroup contentRootView) {

		// getActivity() must be non-null here, so this may only run while the fragment is
		// attached. The same inflater is reused for every header and row below.
		LayoutInflater infalter = getActivity().getLayoutInflater();

		JsonParser parser = new JsonParser();
		// Stays null for any country code without a branch (for example "en" or "DE"). In that
		// case the loop is skipped and the page shows only the button.
		JsonArray data = null;

		// equals is called on mUserCountryCode, so it must be non-null before this method runs.
		// The match is case-sensitive and exact, with no language fallback.
		if (mUserCountryCode.equals("de")) {

			// Each entry holds name (row label), id (passed to the follow button), af (1 means
			// pre-checked), cid (grouping key) and c_name (header label). The loop groups by runs
			// of equal cid, not by sorting. Entries of one country must therefore stay adjacent,
			// or that country gets a second header.
			data = parser
					.parse("[{\"name\":\"Champions League (UEFA)\",\"id\":453,\"af\":1,\"cid\":0,\"c_name\":\"Internationalen\"},{\"name\":\"Europa League\",\"id\":454,\"af\":1,\"cid\":0,\"c_name\":\"Internationalen\"},{\"name\":\"UEFA Super Cup\",\"id\":409,\"af\":1,\"cid\":0,\"c_name\":\"Internationalen\"},{\"name\":\"Weltmeisterschaft (2014)\",\"id\":600,\"af\":1,\"cid\":0,\"c_name\":\"Internationalen\"},{\"name\":\"Premier League\",\"id\":31,\"af\":1,\"cid\":2,\"c_name\":\"England\"},{\"name\":\"Championship\",\"id\":32,\"af\":0,\"cid\":2,\"c_name\":\"England\"},{\"name\":\"FA Cup\",\"id\":486,\"af\":0,\"cid\":2,\"c_name\":\"England\"},{\"name\":\"Liga BBVA\",\"id\":126,\"af\":1,\"cid\":8,\"c_name\":\"Spanien\"},{\"name\":\"Liga Adelante\",\"id\":127,\"af\":0,\"cid\":8,\"c_name\":\"Spanien\"},{\"name\":\"Copa del Rey\",\"id\":386,\"af\":0,\"cid\":8,\"c_name\":\"Spanien\"},{\"name\":\"Super Cup\",\"id\":179,\"af\":1,\"cid\":8,\"c_name\":\"Spanien\"},{\"name\":\"Serie A\",\"id\":280,\"af\":1,\"cid\":4,\"c_name\":\"Italien\"},{\"name\":\"Serie B\",\"id\":377,\"af\":0,\"cid\":4,\"c_name\":\"Italien\"},{\"name\":\"Coppa Italia\",\"id\":334,\"af\":0,\"cid\":4,\"c_name\":\"Italien\"},{\"name\":\"Ligue 1\",\"id\":47,\"af\":0,\"cid\":5,\"c_name\":\"Frankreich\"},{\"name\":\"Ligue 2\",\"id\":48,\"af\":0,\"cid\":5,\"c_name\":\"Frankreich\"},{\"name\":\"Spor Toto Süper Lig\",\"id\":128,\"af\":0,\"cid\":13,\"c_name\":\"Türkei\"},{\"name\":\"Raiffeisen Super League\",\"id\":131,\"af\":0,\"cid\":37,\"c_name\":\"Schweiz\"},{\"name\":\"tipp3-Bundesliga\",\"id\":16,\"af\":0,\"cid\":34,\"c_name\":\"Österreich\"},{\"name\":\"Premier League\",\"id\":111,\"af\":0,\"cid\":22,\"c_name\":\"Russland\"}]")
					.getAsJsonArray();
		} else if (mUserCountryCode.equals("hu")) {

			// Same schema as the other lists. The ids are shared across lists, so the same
			// tournament keeps its id while its displayed name and country label change per
			// language.
			data = parser
					.parse("[{\"name\":\"Bajnokok Ligája (UEFA)\",\"id\":453,\"af\":1,\"cid\":0,\"c_name\":\"Nemzetközi\"},{\"name\":\"Európa Liga\",\"id\":454,\"af\":1,\"cid\":0,\"c_name\":\"Nemzetközi\"},{\"name\":\"UEFA Szuperkupa\",\"id\":409,\"af\":1,\"cid\":0,\"c_name\":\"Nemzetközi\"},{\"name\":\"Világbajnokság (2014)\",\"id\":600,\"af\":1,\"cid\":0,\"c_name\":\"Nemzetközi\"},{\"name\":\"Premier League\",\"id\":31,\"af\":1,\"cid\":2,\"c_name\":\"Anglia\"},{\"name\":\"Championship\",\"id\":32,\"af\":0,\"cid\":2,\"c_name\":\"Anglia\"},{\"name\":\"FA Cup\",\"id\":486,\"af\":0,\"cid\":2,\"c_name\":\"Anglia\"},{\"name\":\"Liga BBVA\",\"id\":126,\"af\":1,\"cid\":8,\"c_name\":\"Spanyolország\"},{\"name\":\"Liga Adelante\",\"id\":127,\"af\":0,\"cid\":8,\"c_name\":\"Spanyolország\"},{\"name\":\"Copa del Rey\",\"id\":386,\"af\":0,\"cid\":8,\"c_name\":\"Spanyolország\"},{\"name\":\"Szuperkupa\",\"id\":179,\"af\":1,\"cid\":8,\"c_name\":\"Spanyolország\"},{\"name\":\"Bundesliga 1.\",\"id\":50,\"af\":1,\"cid\":3,\"c_name\":\"Németország\"},{\"name\":\"Bundesliga 2.\",\"id\":51,\"af\":0,\"cid\":3,\"c_name\":\"Németország\"},{\"name\":\"DFB Pokal\",\"id\":166,\"af\":0,\"cid\":3,\"c_name\":\"Németország\"},{\"name\":\"Serie A\",\"id\":280,\"af\":1,\"cid\":4,\"c_name\":\"Olaszország\"},{\"name\":\"Serie B\",\"id\":377,\"af\":0,\"cid\":4,\"c_name\":\"Olaszország\"},{\"name\":\"Coppa Italia\",\"id\":334,\"af\":0,\"cid\":4,\"c_name\":\"Olaszország\"},{\"name\":\"Ligue 1\",\"id\":47,\"af\":0,\"cid\":5,\"c_name\":\"Franciaország\"},{\"name\":\"Ligue 2\",\"id\":48,\"af\":0,\"cid\":5,\"c_name\":\"Franciaország\"},{\"name\":\"Premier League\",\"id\":111,\"af\":0,\"cid\":22,\"c_name\":\"Oroszország\"},{\"name\":\"Eredivisie\",\"id\":82,\"af\":0,\"cid\":9,\"c_name\":\"Hollandia\"},{\"name\":\"Liga ZON Sagres\",\"id\":108,\"af\":0,\"cid\":12,\"c_name\":\"Portugália\"}]")
					.getAsJsonArray();
		} else if (mUserCountryCode.equals("es")) {

			// Spanish-language list. Like every list here, it opens with the cid 0 group, so that
			// header comes first.
			data = parser
					.parse("[{\"name\":\"Champions League\",\"id\":453,\"af\":1,\"cid\":0,\"c_name\":\"Internacional\"},{\"name\":\"Europe League\",\"id\":454,\"af\":1,\"cid\":0,\"c_name\":\"Internacional\"},{\"name\":\"Supercopa de Europa\",\"id\":409,\"af\":1,\"cid\":0,\"c_name\":\"Internacional\"},{\"name\":\"Mundial 2014\",\"id\":600,\"af\":1,\"cid\":0,\"c_name\":\"Internacional\"},{\"name\":\"Premier League\",\"id\":31,\"af\":1,\"cid\":2,\"c_name\":\"Inglaterra\"},{\"name\":\"Championship\",\"id\":32,\"af\":0,\"cid\":2,\"c_name\":\"Inglaterra\"},{\"name\":\"FA Cup\",\"id\":486,\"af\":0,\"cid\":2,\"c_name\":\"Inglaterra\"},{\"name\":\"Capital One Cup\",\"id\":330,\"af\":0,\"cid\":2,\"c_name\":\"Inglaterra\"},{\"name\":\"Serie A\",\"id\":280,\"af\":1,\"cid\":4,\"c_name\":\"Italia\"},{\"name\":\"Serie B\",\"id\":377,\"af\":0,\"cid\":4,\"c_name\":\"Italia\"},{\"name\":\"Coppa Italia\",\"id\":334,\"af\":0,\"cid\":4,\"c_name\":\"Italia\"},{\"name\":\"Bundesliga 1.\",\"id\":50,\"af\":1,\"cid\":3,\"c_name\":\"Alemania\"},{\"name\":\"Bundesliga 2.\",\"id\":51,\"af\":0,\"cid\":3,\"c_name\":\"Alemania\"},{\"name\":\"DFB Pokal\",\"id\":166,\"af\":0,\"cid\":3,\"c_name\":\"Alemania\"},{\"name\":\"Ligue 1\",\"id\":47,\"af\":0,\"cid\":5,\"c_name\":\"Francia\"},{\"name\":\"Ligue 2\",\"id\":48,\"af\":0,\"cid\":5,\"c_name\":\"Francia\"},{\"name\":\"Coupe de la Ligue\",\"id\":162,\"af\":0,\"cid\":5,\"c_name\":\"Francia\"},{\"name\":\"FA Cup\",\"id\":503,\"af\":0,\"cid\":5,\"c_name\":\"Francia\"},{\"name\":\"Eredivisie\",\"id\":82,\"af\":0,\"cid\":9,\"c_name\":\"Netherland\"},{\"name\":\"Liga ZON Sagres\",\"id\":108,\"af\":0,\"cid\":12,\"c_name\":\"Portugal\"},{\"name\":\"Primera División\",\"id\":278,\"af\":0,\"cid\":48,\"c_name\":\"Argentina\"}]")
					.getAsJsonArray();
		} else if (mUserCountryCode.equals("it")) {

			// Italian-language list. The row order sets the display order, so reordering entries
			// here reorders the page.
			data = parser
					.parse("[{\"name\":\"Champions League\",\"id\":453,\"af\":1,\"cid\":0,\"c_name\":\"Internazionale\"},{\"name\":\"Europe League\",\"id\":454,\"af\":1,\"cid\":0,\"c_name\":\"Internazionale\"},{\"name\":\"Supercoppa UEFA\",\"id\":409,\"af\":1,\"cid\":0,\"c_name\":\"Internazionale\"},{\"name\":\"Mondiali 2014\",\"id\":600,\"af\":1,\"cid\":0,\"c_name\":\"Internazionale\"},{\"name\":\"Liga BBVA\",\"id\":126,\"af\":1,\"cid\":8,\"c_name\":\"Spagna\"},{\"name\":\"Liga Adelante\",\"id\":127,\"af\":0,\"cid\":8,\"c_name\":\"Spagna\"},{\"name\":\"Copa del Rey\",\"id\":386,\"af\":0,\"cid\":8,\"c_name\":\"Spagna\"},{\"name\":\"Supercoppa\",\"id\":179,\"af\":1,\"cid\":8,\"c_name\":\"Spagna\"},{\"name\":\"Premier League\",\"id\":31,\"af\":1,\"cid\":2,\"c_name\":\"Inghilterra\"},{\"name\":\"Championship\",\"id\":32,\"af\":0,\"cid\":2,\"c_name\":\"Inghilterra\"},{\"name\":\"FA Cup\",\"id\":486,\"af\":0,\"cid\":2,\"c_name\":\"Inghilterra\"},{\"name\":\"Bundesliga 1.\",\"id\":50,\"af\":1,\"cid\":3,\"c_name\":\"Germania\"},{\"name\":\"Bundesliga 2.\",\"id\":51,\"af\":0,\"cid\":3,\"c_name\":\"Germania\"},{\"name\":\"DFB Pokal\",\"id\":166,\"af\":0,\"cid\":3,\"c_name\":\"Germania\"},{\"name\":\"Ligue 1\",\"id\":47,\"af\":0,\"cid\":5,\"c_name\":\"Francia\"},{\"name\":\"Ligue 2\",\"id\":48,\"af\":0,\"cid\":5,\"c_name\":\"Francia\"},{\"name\":\"Eredivisie\",\"id\":82,\"af\":0,\"cid\":9,\"c_name\":\"Netherland\"},{\"name\":\"Liga ZON Sagres\",\"id\":108,\"af\":0,\"cid\":12,\"c_name\":\"Portogallo\"}]")
					.getAsJsonArray();
		} else if (mUserCountryCode.equals("fr")) {

			// French-language list. It also contains entries whose af is 1 beyond the cid 0 group,
			// and those rows start checked too.
			data = parser
					.parse("[{\"name\":\"Ligue des champions (UEFA)\",\"id\":453,\"af\":1,\"cid\":0,\"c_name\":\"International\"},{\"name\":\"Ligue Europa\",\"id\":454,\"af\":1,\"cid\":0,\"c_name\":\"International\"},{\"name\":\"Supercoupe de l'UEFA\",\"id\":409,\"af\":1,\"cid\":0,\"c_name\":\"International\"},{\"name\":\"Coupe du Monde 2014\",\"id\":600,\"af\":1,\"cid\":0,\"c_name\":\"International\"},{\"name\":\"Ligue des champions (CAF)\",\"id\":399,\"af\":0,\"cid\":0,\"c_name\":\"International\"},{\"name\":\"Liga BBVA\",\"id\":126,\"af\":1,\"cid\":8,\"c_name\":\"Espagne\"},{\"name\":\"Liga Adelante\",\"id\":127,\"af\":0,\"cid\":8,\"c_name\":\"Espagne\"},{\"name\":\"Copa del Rey\",\"id\":386,\"af\":0,\"cid\":8,\"c_name\":\"Espagne\"},{\"name\":\"Supercoupe\",\"id\":179,\"af\":1,\"cid\":8,\"c_name\":\"Espagne\"},{\"name\":\"Premier League\",\"id\":31,\"af\":1,\"cid\":2,\"c_name\":\"Angleterre\"},{\"name\":\"Championship\",\"id\":32,\"af\":0,\"cid\":2,\"c_name\":\"Angleterre\"},{\"name\":\"FA Cup\",\"id\":486,\"af\":0,\"cid\":2,\"c_name\":\"Angleterre\"},{\"name\":\"Serie A\",\"id\":280,\"af\":1,\"cid\":4,\"c_name\":\"Italie\"},{\"name\":\"Serie B\",\"id\":377,\"af\":0,\"cid\":4,\"c_name\":\"Italie\"},{\"name\":\"Coppa Italia\",\"id\":334,\"af\":0,\"cid\":4,\"c_name\":\"Italie\"},{\"name\":\"Supercoupe\",\"id\":171,\"af\":1,\"cid\":4,\"c_name\":\"Italie\"},{\"name\":\"Bundesliga 1.\",\"id\":50,\"af\":1,\"cid\":3,\"c_name\":\"Allemagne\"},{\"name\":\"Bundesliga 2.\",\"id\":51,\"af\":0,\"cid\":3,\"c_name\":\"Allemagne\"},{\"name\":\"DFB Pokal\",\"id\":166,\"af\":0,\"cid\":3,\"c_name\":\"Allemagne\"},{\"name\":\"Supercoupe\",\"id\":165,\"af\":1,\"cid\":3,\"c_name\":\"Allemagne\"},{\"name\":\"Botalo Pro\",\"id\":457,\"af\":0,\"cid\":52,\"c_name\":\"Maroc\"},{\"name\":\"Ligue 1\",\"id\":244,\"af\":0,\"cid\":85,\"c_name\":\"Algérie\"},{\"name\":\"Ligue I\",\"id\":264,\"af\":0,\"cid\":29,\"c_name\":\"Tunisie\"}]")
					.getAsJsonArray();
		} else if (mUserCountryCode.equals("nl")) {

			// Dutch-language list. This is the last branch; any other code leaves data null.
			data = parser
					.parse("[{\"name\":\"Champions League\",\"id\":453,\"af\":1,\"cid\":0,\"c_name\":\"Internationale\"},{\"name\":\"Europa League\",\"id\":454,\"af\":1,\"cid\":0,\"c_name\":\"Internationale\"},{\"name\":\"UEFA Super Cup\",\"id\":409,\"af\":1,\"cid\":0,\"c_name\":\"Internationale\"},{\"name\":\"WK 2014\",\"id\":600,\"af\":1,\"cid\":0,\"c_name\":\"Internationale\"},{\"name\":\"Liga BBVA\",\"id\":126,\"af\":1,\"cid\":8,\"c_name\":\"Spanje\"},{\"name\":\"Liga Adelante\",\"id\":127,\"af\":0,\"cid\":8,\"c_name\":\"Spanje\"},{\"name\":\"Copa del Rey\",\"id\":386,\"af\":0,\"cid\":8,\"c_name\":\"Spanje\"},{\"name\":\"Super Cup\",\"id\":179,\"af\":1,\"cid\":8,\"c_name\":\"Spanje\"},{\"name\":\"Premier League\",\"id\":31,\"af\":1,\"cid\":2,\"c_name\":\"Engeland\"},{\"name\":\"Championship\",\"id\":32,\"af\":0,\"cid\":2,\"c_name\":\"Engeland\"},{\"name\":\"FA Cup\",\"id\":486,\"af\":0,\"cid\":2,\"c_name\":\"Engeland\"},{\"name\":\"Serie A\",\"id\":280,\"af\":1,\"cid\":4,\"c_name\":\"Italië\"},{\"name\":\"Coppa Italia\",\"id\":334,\"af\":0,\"cid\":4,\"c_name\":\"Italië\"},{\"name\":\"Super Cup\",\"id\":171,\"af\":1,\"cid\":4,\"c_name\":\"Italië\"},{\"name\":\"Bundesliga 1.\",\"id\":50,\"af\":1,\"cid\":3,\"c_name\":\"Duitsland\"},{\"name\":\"DFB Pokal\",\"id\":166,\"af\":0,\"cid\":3,\"c_name\":\"Duitsland\"},{\"name\":\"Super Cup\",\"id\":165,\"af\":1,\"cid\":4,\"c_name\":\"Duitsland\"},{\"name\":\"Ligue 1\",\"id\":47,\"af\":0,\"cid\":5,\"c_name\":\"Frankrijk\"},{\"name\":\"Jupiler Pro League\",\"id\":22,\"af\":0,\"cid\":14,\"c_name\":\"België\"}]")
					.getAsJsonArray();
		}

		// Starts at -1 so that the first entry always differs and opens a header, since every cid
		// in the lists is 0 or more. Trace for "de": the first entry has cid 0, which is not -1,
		// so a header "Internationalen" is added and lastCid becomes 0. The next three entries
		// also have cid 0, so no header is added. "Premier League" has cid 2, so a header
		// "England" is added.
		int lastCid = -1;

		if (data != null) {

			// One pass over the array. Each iteration adds at most one header and exactly one row,
			// so the child count is the entry count plus the number of cid changes.
			for (int i = 0; i < data.size(); i++) {

				// getAsJsonObject throws if an element is not an object, such as a bare number in
				// the array.
				JsonObject rowData = data.get(i).getAsJsonObject();

				// A new country starts: add a header row with its name
				if (rowData.get("cid").getAsInt() != lastCid) {

					// Inflated with a null root, so the layout's root layout_* attributes are not
					// tied to a parent. The view is attached later by addView.
					View header = (View) infalter.inflate(
							R.layout.events_list_item_header, null);

					// The header reuses the events-list header layout, whose icon views are not
					// needed here.
					ImageView icon = (ImageView) header
							.findViewById(R.id.tournament_icon);
					ImageView standingIcon = (ImageView) header
							.findViewById(R.id.tournament_standing_icon);
					TextView name = (TextView) header
							.findViewById(R.id.tournament_name);

					// The header text comes from the entry that starts the run, so every entry of
					// one cid should carry the same c_name.
					name.setText(rowData.get("c_name").getAsString());
					// GONE rather than INVISIBLE, so the hidden icons take up no space and the
					// name alone fills the header.
					standingIcon.setVisibility(View.GONE);
					icon.setVisibility(View.GONE);

					// Added before the current entry's row, so the header sits directly above the
					// first tournament of its country.
					contentRootView.addView(header);

					// Updated only when a header is made. Later entries with the same cid then
					// skip the header block.
					lastCid = rowData.get("cid").getAsInt();
				}

				// One row per entry, inflated fresh each time so that every row has its own views
				// and follow button.
				View row = (View) infalter.inflate(
						R.layout.tournaments_list_item, null);

				TextView tournamentName = (TextView) row
						.findViewById(R.id.tournament_name);
				ImageView tournamentIcon = (ImageView) row
						.findViewById(R.id.tournament_icon);
				FollowButtonTournament follow = (FollowButtonTournament) row
						.findViewById(R.id.user_follow_tournament_button);

				// The label is taken from the entry's name as written in the chosen language list.
				tournamentName.setText(rowData.get("name").getAsString());
				// The tournament icon is hidden, so each row shows only its name and follow
				// button.
				tournamentIcon.setVisibility(View.GONE);

				// af is compared with 1, so any other value, including 0, leaves the toggle
				// unchecked.
				follow.setChecked(rowData.get("af").getAsInt() == 1);
				// The JSON id is the only link between this row and a tournament. For example,
				// "Champions League (UEFA)" in the "de" list and "Bajnokok Ligája (UEFA)" in the
				// "hu" list both pass 453.
				follow.setMId(rowData.get("id").getAsInt());
				// The default is derived from the same af flag as the checked state, so each
				// button starts equal to its default value.
				follow.setDefaultValue(rowData.get("af").getAsInt() == 1);

				contentRootView.addView(row);
			}
		}

		// Inflated and added even when data is null, so the page is never empty.
		View buttonLayout = getActivity().getLayoutInflater().inflate(
				R.layout.button, null);

		Button more = (Button) buttonLayout.findViewById(R.id.button);

		// Only the label is set here, from a string resource.
		more.setText(R.string.more_tournaments);

		// Added after the loop, so the button is the last child of contentRootView.
		contentRootView.addView(buttonLayout);

	}

	/**
	 * Tells the base class which layout to inflate for this page.
	 */
	@Override
	protected int getWizardPageLayout() {
		return R.layout.wizard_fragment_page_default;
	}

	/**
	 * Reads the title string through getActivity(), so it needs the fragment attached to an
	 * activity.
	 */
	@Override
	protected String getTitle() {
		return getActivity().getResources().getString(R.string.wizard_3_title);
	}

	/**
	 * Reads the page's body text from resources, with the same requirement for an attached
	 * activity.
	 */
	@Override
	protected String getText() {
		return getActivity().getResources().getString(R.string.wizard_3_text);
	}

}
