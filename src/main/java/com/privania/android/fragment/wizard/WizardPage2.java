/*
 * Builds a wizard page that lists football tournaments for the user's country code, each row with
 * a follow toggle. generateContent uses the inherited mUserCountryCode to pick a hard-coded JSON
 * list, parses it with Gson and inflates one row per entry into the given container. getTitle maps
 * the same code to a country name in that country's language, while getText takes its text from
 * string resources. A code with no matching list leaves the container without rows.
 */
package com.privania.android.fragment.wizard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privania.android.R;
import com.privania.android.view.FollowButtonTournament;

public class WizardPage2 extends WizardPageAbstract {
	
	@Override
	protected void generateContent(ViewGroup contentRootView) {
		// The host activity is dereferenced directly, so getActivity() must not be null when this
		// runs.
		LayoutInflater infalter = getActivity().getLayoutInflater();
		JsonParser parser = new JsonParser(); 
		// data stays null unless one of the listed codes matches below.
		JsonArray data = null;
		// A null code matches no list and leaves data null, as getTitle also allows for.
		if (mUserCountryCode == null) {
			data = null;
		} else if (mUserCountryCode.equals("de")) {
			// Each entry holds name (the row label), id (handed to the follow button) and af (1
			// starts the button checked, any other value unchecked); the literal is parsed again
			// on every call.
			data = parser.parse("[{\"name\":\"1. Bundesliga\",\"id\":50, \"af\":1},{\"name\":\"2. Bundesliga\",\"id\":51, \"af\":1},{\"name\":\"3. Liga\",\"id\":52, \"af\":0},{\"name\":\"DFB Pokal\",\"id\":166, \"af\":1},{\"name\":\"DFL-Supercup\",\"id\":165, \"af\":1},{\"name\":\"Regionalliga Bayern\",\"id\":53, \"af\":0},{\"name\":\"Regionalliga Nord\",\"id\":54, \"af\":0},{\"name\":\"Regionalliga Nordost\",\"id\":55, \"af\":0},{\"name\":\"Regionalliga Südwest\",\"id\":56, \"af\":0},{\"name\":\"Regionalliga West\",\"id\":57, \"af\":0},{\"name\":\"Oberliga Baden-Wurttemberg\",\"id\":293, \"af\":0},{\"name\":\"Oberliga Bayern Nord\",\"id\":58, \"af\":0},{\"name\":\"Oberliga Bayern Süd\",\"id\":59, \"af\":0},{\"name\":\"Oberliga Bremen\",\"id\":376, \"af\":0},{\"name\":\"Oberliga Hamburg\",\"id\":163, \"af\":0},{\"name\":\"Oberliga Hessen\",\"id\":269, \"af\":0},{\"name\":\"Oberliga Mittelrhein\",\"id\":367, \"af\":0},{\"name\":\"Oberliga Niederrhein\",\"id\":358, \"af\":0},{\"name\":\"Oberliga Niedersachsen\",\"id\":164, \"af\":0},{\"name\":\"Oberliga NOFV Nord\",\"id\":60, \"af\":0},{\"name\":\"Oberliga NOFV Süd\",\"id\":270, \"af\":0},{\"name\":\"Oberliga Rheinland-Pfalz/Saar\",\"id\":355, \"af\":0},{\"name\":\"Oberliga Schleswig-Holstein\",\"id\":356, \"af\":0},{\"name\":\"Oberliga Westfalen\",\"id\":357, \"af\":0}]")
					.getAsJsonArray();
		} else if (mUserCountryCode.equals("hu")) {
			data = parser.parse("[{\"name\":\"OTP Bank Liga\", \"id\":61, \"af\":1},{\"name\":\"NB II.\", \"id\":607, \"af\":1},{\"name\":\"Magyar Kupa\", \"id\":504, \"af\":0},{\"name\":\"Szuperkupa\", \"id\":168, \"af\":0}]")
					.getAsJsonArray();
		} else if (mUserCountryCode.equals("es")) {
			data = parser.parse("[{\"name\":\"Liga BBVA\", \"id\":126, \"af\":1},{\"name\":\"Liga Adelante\", \"id\":127, \"af\":1},{\"name\":\"Copa del Rey\", \"id\":386, \"af\":1},{\"name\":\"Supercopa de España\", \"id\":179, \"af\":1},{\"name\":\"Segunda División B (G1.)\", \"id\":275, \"af\":0},{\"name\":\"Segunda División B (G2.)\", \"id\":298, \"af\":0},{\"name\":\"Segunda División B (G3.)\", \"id\":276, \"af\":0},{\"name\":\"Segunda División B (G4.)\", \"id\":299, \"af\":0},{\"name\":\"Tercera División (G1.)\", \"id\":301, \"af\":0},{\"name\":\"Tercera División (G2.)\", \"id\":300, \"af\":0},{\"name\":\"Tercera División (G3.)\", \"id\":302, \"af\":0},{\"name\":\"Tercera División (G4.)\", \"id\":303, \"af\":0},{\"name\":\"Tercera División (G5.)\", \"id\":304, \"af\":0},{\"name\":\"Tercera División (G6.)\", \"id\":305, \"af\":0},{\"name\":\"Tercera División (G7.)\", \"id\":306, \"af\":0},{\"name\":\"Tercera División (G8.)\", \"id\":307, \"af\":0},{\"name\":\"Tercera División (G9.)\", \"id\":308, \"af\":0},{\"name\":\"Tercera División (G10.)\", \"id\":309, \"af\":0},{\"name\":\"Tercera División (G11.)\", \"id\":310, \"af\":0},{\"name\":\"Tercera División (G12.)\", \"id\":380, \"af\":0},{\"name\":\"Tercera División (G13.)\", \"id\":381, \"af\":0},{\"name\":\"Tercera División (G14.)\", \"id\":382, \"af\":0},{\"name\":\"Tercera División (G15.)\", \"id\":366, \"af\":0},{\"name\":\"Tercera División (G16.)\", \"id\":383, \"af\":0},{\"name\":\"Tercera División (G17.)\", \"id\":384, \"af\":0},{\"name\":\"Tercera División (G18.)\", \"id\":385, \"af\":0}]")
					.getAsJsonArray();
		} else if (mUserCountryCode.equals("it")) {
			data = parser.parse("[{\"name\":\"Serie A\", \"id\":280, \"af\":1},{\"name\":\"Serie Bwin\", \"id\":377, \"af\":1},{\"name\":\"Coppa Italia\", \"id\":334, \"af\":1},{\"name\":\"Supercoppa italiana\", \"id\":171, \"af\":1},{\"name\":\"Serie C1 A\", \"id\":393, \"af\":0},{\"name\":\"Serie C1 B\", \"id\":394, \"af\":0},{\"name\":\"Serie C2 A\", \"id\":395, \"af\":0},{\"name\":\"Serie C2 B\", \"id\":396, \"af\":0}]")
					.getAsJsonArray();
		} else if (mUserCountryCode.equals("fr")) {
			data = parser.parse("[{\"name\":\"Ligue 1\", \"id\":47, \"af\":1},{\"name\":\"Ligue 2\", \"id\":48, \"af\":1},{\"name\":\"Coupe de France\", \"id\":503, \"af\":1},{\"name\":\"Trophée des Champions\", \"id\":161, \"af\":1},{\"name\":\"Coupe de la Ligue\", \"id\":162, \"af\":0},{\"name\":\"National\", \"id\":49, \"af\":0},{\"name\":\"CFA (Groupe A)\", \"id\":320, \"af\":0},{\"name\":\"CFA (Groupe B)\", \"id\":321, \"af\":0},{\"name\":\"CFA (Groupe C)\", \"id\":322, \"af\":0},{\"name\":\"CFA (Groupe D)\", \"id\":323, \"af\":0}]")
					.getAsJsonArray();
		} else if (mUserCountryCode.equals("nl")) {
			data = parser.parse("[{\"name\":\"Eredivisie\", \"id\":82, \"af\":1},{\"name\":\"Jupiler League\", \"id\":83, \"af\":1},{\"name\":\"KNVB beker\", \"id\":360, \"af\":0},{\"name\":\"Johan Cruijff Schaal\", \"id\":172, \"af\":1},{\"name\":\"Topklasse (Zaterdag)\", \"id\":84, \"af\":0},{\"name\":\"Topklasse (Zondag)\", \"id\":85, \"af\":0}]")
					.getAsJsonArray();
		}
		if (data != null) {
			// Rows are appended in array order, so the order inside each literal is the order
			// shown on screen.
			for (int i = 0; i < data.size(); i++) {
				JsonObject rowData = data.get(i).getAsJsonObject();
				// Inflating with a null parent drops the row root's XML layout parameters, so
				// addView later gives the row the container's default parameters.
				View row = infalter.inflate(R.layout.tournaments_list_item, null);
				TextView tournamentName = (TextView) row.findViewById(R.id.tournament_name);
				ImageView tournamentIcon = (ImageView) row.findViewById(R.id.tournament_icon);
				FollowButtonTournament follow = (FollowButtonTournament) row.findViewById(R.id.user_follow_tournament_button);
				// JsonObject.get returns null for a missing key, and the getAs call would then
				// throw; every entry in these literals carries name, id and af.
				tournamentName.setText(rowData.get("name").getAsString());
				// Tournament icons are hidden on every row of this page.
				tournamentIcon.setVisibility(View.GONE);
				// For example, {"name":"3. Liga","id":52,"af":0} gives an unchecked button with id
				// 52, while "1. Bundesliga" with af 1 starts checked.
				follow.setChecked(rowData.get("af").getAsInt() == 1 ? true : false);
				follow.setMId(rowData.get("id").getAsInt());
				// The default value mirrors the initial checked state, because both are read from
				// the same af field.
				follow.setDefaultValue(rowData.get("af").getAsInt() == 1 ? true : false);
				contentRootView.addView(row);
			}
		}
	}
	
	@Override
	protected int getWizardPageLayout() {
		// This page uses the shared default layout, whereas the first page supplies its own layout
		// resource.
		return R.layout.wizard_fragment_page_default;
	}
	
	@Override
	protected String getTitle() {
		// The null check keeps equals from throwing, and a null or unlisted code falls through to
		// an empty title.
		if (mUserCountryCode != null) {
			if (mUserCountryCode.equals("de")) {
				return "Deutschland";
			} else if (mUserCountryCode.equals("hu")) {
				return "Magyarország";
			} else if (mUserCountryCode.equals("es")) {
				return "España";
			} else if (mUserCountryCode.equals("it")) {
				return "Italia";
			} else if (mUserCountryCode.equals("fr")) {
				return "France";
			} else if (mUserCountryCode.equals("tr")) {
				return "Türkiye";
			} else if (mUserCountryCode.equals("nl")) {
				return "Nederland";
			}
		}
		return "";
	}

	@Override
	protected String getText() {
		// Unlike the title, this text comes from string resources, so it follows the device's
		// resource configuration rather than mUserCountryCode.
		return getActivity().getResources().getString(R.string.wizard_2_text);
	}
	

}
