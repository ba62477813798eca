/*
 * Builds a list of teams the user can follow, chosen by country. A team list is picked by
 * mUserCountryCode: one of six built-in JSON arrays, parsed with Gson. generateContent then walks
 * that array in order and adds views to contentRootView. A header view is added each time the
 * "cid" value changes, then a team row with a name, a logo loaded by ImageLoader, and a
 * FollowButtonTeam keyed by the row's "pid". A button labelled with R.string.more_teams is always
 * added last. The other overrides give the base page its layout resource, title and body text.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.view.FollowButtonTeam;

public class WizardPage5 extends WizardPageAbstract {
    /**
     * Set at the start of each generateContent call to the shared ImageLoader singleton. It is
     * used only to start the logo loads for team rows.
     */
    private ImageLoader mImageLoader;

    /**
     * Fills contentRootView in one pass, so view order equals array order. Each call adds views
     * without removing any, so a second call on the same container would append a second copy of
     * the list.
     */
    @Override
    protected void generateContent(ViewGroup contentRootView) {
        mImageLoader = ImageLoader.getInstance();
        // Used for every header and team row. The final button inflates through getActivity()
        // again, so the fragment must be attached to an activity for the whole call.
        LayoutInflater infalter = getActivity().getLayoutInflater();

        JsonParser parser = new JsonParser();
        // Stays null when no country branch matches. In that case the loop is skipped and the page
        // shows only the trailing button.
        JsonArray data = null;

        // mUserCountryCode must not be null, because equals is called on it directly and would
        // throw NullPointerException. The comparison is exact and case-sensitive, so "DE" matches
        // no branch.
        if (mUserCountryCode.equals("de")) {
            // Each element carries "pid" (int), "name" (string) and "cid" (int). The first element
            // of each run of equal "cid" must also carry "cname", because the loop reads "cname"
            // only when a header is made. Extra keys such as "icon" are parsed but never read.
            data = parser.parse("[{\"pid\":8570,\"name\":\"Nationalelf\",\"icon\":\"de.png\",\"cid\":0,\"cname\":\"Internationalen\"},{\"pid\":6706,\"name\":\"Argentinien\",\"icon\":\"ar.png\",\"cid\":0},{\"pid\":8256,\"name\":\"Brasilien\",\"icon\":\"br.png\",\"cid\":0},{\"pid\":8491,\"name\":\"Englang\",\"icon\":\"_England.png\",\"cid\":0},{\"pid\":6723,\"name\":\"Frankreich\",\"icon\":\"fr.png\",\"cid\":0},{\"pid\":8204,\"name\":\"Italien\",\"icon\":\"it.png\",\"cid\":0},{\"pid\":8361,\"name\":\"Portugal\",\"icon\":\"pt.png\",\"cid\":0},{\"pid\":6720,\"name\":\"Spanien\",\"icon\":\"es.png\",\"cid\":0},{\"pid\":6595,\"name\":\"Türkei\",\"icon\":\"tr.png\",\"cid\":0},{\"pid\":8634,\"name\":\"Barcelona\",\"cid\":8,\"cname\":\"Spanien\"},{\"pid\":8633,\"name\":\"Real Madrid\",\"cid\":8},{\"pid\":9906,\"name\":\"Atlético Madrid\",\"cid\":8},{\"pid\":10267,\"name\":\"Valencia\",\"cid\":8},{\"pid\":9864,\"name\":\"Malaga\",\"cid\":8},{\"pid\":9825,\"name\":\"Arsenal\",\"cid\":2,\"cname\":\"England\"},{\"pid\":8455,\"name\":\"Chelsea\",\"cid\":2},{\"pid\":8650,\"name\":\"Liverpool\",\"cid\":2},{\"pid\":8456,\"name\":\"Manchester City\",\"cid\":2},{\"pid\":10260,\"name\":\"Manchester United\",\"cid\":2},{\"pid\":8564,\"name\":\"AC Milan\",\"cid\":4,\"cname\":\"Italien\"},{\"pid\":9885,\"name\":\"Juventus\",\"cid\":4},{\"pid\":9875,\"name\":\"SSC Napoli\",\"cid\":4},{\"pid\":8636,\"name\":\"Inter\",\"cid\":4},{\"pid\":8686,\"name\":\"AS Roma\",\"cid\":4},{\"pid\":8637,\"name\":\"Galatasaray\",\"cid\":13,\"cname\":\"Türkei\"},{\"pid\":8695,\"name\":\"Fenerbahçe\",\"cid\":13},{\"pid\":10188,\"name\":\"Beşiktaş\",\"cid\":13},{\"pid\":9847,\"name\":\"Paris Saint Germain\",\"cid\":5,\"cname\":\"Frankreich\"},{\"pid\":8592,\"name\":\"Marseille\",\"cid\":5},{\"pid\":9829,\"name\":\"Monaco\",\"cid\":5}]").getAsJsonArray();
        } else if (mUserCountryCode.equals("hu")) {
            data = parser.parse("[{\"pid\":8565,\"name\":\"Magyarország\",\"cid\":0,\"cname\":\"Válogatottak\"},{\"pid\":8491,\"name\":\"Anglia\",\"cid\":0},{\"pid\":6706,\"name\":\"Argentína\",\"cid\":0},{\"pid\":8256,\"name\":\"Brazília\",\"cid\":0},{\"pid\":6723,\"name\":\"Franciaország\",\"cid\":0},{\"pid\":8570,\"name\":\"Németország\",\"cid\":0},{\"pid\":8204,\"name\":\"Olaszország\",\"cid\":0},{\"pid\":8361,\"name\":\"Portugália\",\"cid\":0},{\"pid\":6720,\"name\":\"Spanyolország\",\"cid\":0},{\"pid\":8634,\"name\":\"Barcelona\",\"cid\":8,\"cname\":\"Spanyolország\"},{\"pid\":8633,\"name\":\"Real Madrid\",\"cid\":8},{\"pid\":9906,\"name\":\"Atlético Madrid\",\"cid\":8},{\"pid\":10267,\"name\":\"Valencia\",\"cid\":8},{\"pid\":9864,\"name\":\"Malaga\",\"cid\":8},{\"pid\":9823,\"name\":\"Bayern München\",\"cid\":3,\"cname\":\"Németország\"},{\"pid\":9789,\"name\":\"Borussia Dortmund\",\"cid\":3},{\"pid\":10189,\"name\":\"Schalke 04\",\"cid\":3},{\"pid\":8178,\"name\":\"Bayer Leverkusen\",\"cid\":3},{\"pid\":9904,\"name\":\"Hannover 96\",\"cid\":3},{\"pid\":9825,\"name\":\"Arsenal\",\"cid\":2,\"cname\":\"Anglia\"},{\"pid\":8455,\"name\":\"Chelsea\",\"cid\":2},{\"pid\":8650,\"name\":\"Liverpool\",\"cid\":2},{\"pid\":8456,\"name\":\"Manchester City\",\"cid\":2},{\"pid\":10260,\"name\":\"Manchester United\",\"cid\":2},{\"pid\":8564,\"name\":\"AC Milan\",\"cid\":4,\"cname\":\"Olaszország\"},{\"pid\":8686,\"name\":\"AS Roma\",\"cid\":4},{\"pid\":8636,\"name\":\"Inter\",\"cid\":4},{\"pid\":9885,\"name\":\"Juventus\",\"cid\":4},{\"pid\":9875,\"name\":\"SSC Napoli\",\"cid\":4},{\"pid\":9847,\"name\":\"Paris Saint Germain\",\"cid\":5,\"cname\":\"Franciaország\"},{\"pid\":8592,\"name\":\"Marseille\",\"cid\":5},{\"pid\":9829,\"name\":\"Monaco\",\"cid\":5}]").getAsJsonArray();
        } else if (mUserCountryCode.equals("es")) {
            data = parser.parse("[{\"pid\":6720,\"name\":\"España\",\"cid\":0,\"cname\":\"Internacional\"},{\"pid\":8491,\"name\":\"Inglaterra\",\"cid\":0},{\"pid\":6723,\"name\":\"Francia\",\"cid\":0},{\"pid\":8570,\"name\":\"Alemania\",\"cid\":0},{\"pid\":8204,\"name\":\"Italia\",\"cid\":0},{\"pid\":8361,\"name\":\"Portugal\",\"cid\":0},{\"pid\":8456,\"name\":\"Manchester City\",\"cid\":2,\"cname\":\"Inglaterra\"},{\"pid\":8455,\"name\":\"Chelsea\",\"cid\":2},{\"pid\":10260,\"name\":\"Manchester United\",\"cid\":2},{\"pid\":9825,\"name\":\"Arsenal\",\"cid\":2},{\"pid\":8650,\"name\":\"Liverpool\",\"cid\":2},{\"pid\":9823,\"name\":\"Bayern Munich\",\"cid\":3,\"cname\":\"Alemania\"},{\"pid\":9789,\"name\":\"Borussia Dortmund\",\"cid\":3},{\"pid\":8178,\"name\":\"Bayer Leverkusen\",\"cid\":3},{\"pid\":10189,\"name\":\"Schalke 04\",\"cid\":3},{\"pid\":9788,\"name\":\"Borussia Monchengladbach\",\"cid\":3},{\"pid\":9885,\"name\":\"Juventus\",\"cid\":4,\"cname\":\"Italia\"},{\"pid\":8564,\"name\":\"AC Milan\",\"cid\":4},{\"pid\":9875,\"name\":\"SSC Napoli\",\"cid\":4},{\"pid\":8636,\"name\":\"Inter\",\"cid\":4},{\"pid\":8686,\"name\":\"Roma\",\"cid\":4},{\"pid\":9847,\"name\":\"Paris Saint Germain\",\"cid\":5,\"cname\":\"Francia\"},{\"pid\":9829,\"name\":\"Monaco\",\"cid\":5},{\"pid\":9748,\"name\":\"Lyon\",\"cid\":5},{\"pid\":8592,\"name\":\"Marseille\",\"cid\":5},{\"pid\":8639,\"name\":\"Lille\",\"cid\":5}]").getAsJsonArray();
        } else if (mUserCountryCode.equals("it")) {
            data = parser.parse("[{\"pid\":8204,\"name\":\"Italia\",\"cid\":0,\"cname\":\"Internazionale\"},{\"pid\":6720,\"name\":\"Spagna\",\"cid\":0},{\"pid\":8491,\"name\":\"Inghilterra\",\"cid\":0},{\"pid\":6723,\"name\":\"Francia\",\"cid\":0},{\"pid\":8570,\"name\":\"Germania\",\"cid\":0},{\"pid\":8361,\"name\":\"Portugal\",\"cid\":0},{\"pid\":8634,\"name\":\"Barcelona\",\"cid\":8,\"cname\":\"Spagna\"},{\"pid\":8633,\"name\":\"Real Madrid\",\"cid\":8},{\"pid\":9906,\"name\":\"Atletico Madrid\",\"cid\":8},{\"pid\":10267,\"name\":\"Valencia\",\"cid\":8},{\"pid\":8315,\"name\":\"Athletic Bilbao\",\"cid\":8},{\"pid\":9823,\"name\":\"Bayern Munich\",\"cid\":3,\"cname\":\"Germania\"},{\"pid\":9789,\"name\":\"Borussia Dortmund\",\"cid\":3},{\"pid\":10189,\"name\":\"Schalke 04\",\"cid\":3},{\"pid\":8178,\"name\":\"Bayer Leverkusen\",\"cid\":3},{\"pid\":9788,\"name\":\"Borussia Monchengladbach\",\"cid\":3},{\"pid\":8456,\"name\":\"Manchester City\",\"cid\":2,\"cname\":\"Inghilterra\"},{\"pid\":8455,\"name\":\"Chelsea\",\"cid\":2},{\"pid\":10260,\"name\":\"Manchester United\",\"cid\":2},{\"pid\":9825,\"name\":\"Arsenal\",\"cid\":2},{\"pid\":8650,\"name\":\"Liverpool\",\"cid\":2},{\"pid\":9847,\"name\":\"Paris Saint Germain\",\"cid\":5,\"cname\":\"Francia\"},{\"pid\":9829,\"name\":\"Monaco\",\"cid\":5},{\"pid\":8592,\"name\":\"Marseille\",\"cid\":5},{\"pid\":9748,\"name\":\"Lyon\",\"cid\":5},{\"pid\":8639,\"name\":\"Lille\",\"cid\":5}]").getAsJsonArray();
        } else if (mUserCountryCode.equals("fr")) {
            data = parser.parse("[{\"pid\":6723,\"name\":\"France\",\"cid\":0,\"cname\":\"International\"},{\"pid\":8204,\"name\":\"Italie\",\"cid\":0},{\"pid\":6720,\"name\":\"Espagne\",\"cid\":0},{\"pid\":8491,\"name\":\"Angleterre\",\"cid\":0},{\"pid\":8570,\"name\":\"Allemagne\",\"cid\":0},{\"pid\":8361,\"name\":\"Portugal\",\"cid\":0},{\"pid\":8633,\"name\":\"Real Madrid\",\"cid\":8,\"cname\":\"Espagne\"},{\"pid\":8634,\"name\":\"Barcelona\",\"cid\":8},{\"pid\":9906,\"name\":\"Atletico Madrid\",\"cid\":8},{\"pid\":10267,\"name\":\"Valencia\",\"cid\":8},{\"pid\":8560,\"name\":\"Real Sociedad\",\"cid\":8},{\"pid\":9825,\"name\":\"Arsenal\",\"cid\":2,\"cname\":\"Angleterre\"},{\"pid\":8455,\"name\":\"Chelsea\",\"cid\":2},{\"pid\":10260,\"name\":\"Manchester United\",\"cid\":2},{\"pid\":8456,\"name\":\"Manchester City\",\"cid\":2},{\"pid\":8650,\"name\":\"Liverpool\",\"cid\":2},{\"pid\":9885,\"name\":\"Juventus\",\"cid\":4,\"cname\":\"Italie\"},{\"pid\":8564,\"name\":\"AC Milan\",\"cid\":4},{\"pid\":8636,\"name\":\"Inter\",\"cid\":4},{\"pid\":8686,\"name\":\"Roma\",\"cid\":4},{\"pid\":9875,\"name\":\"SSC Napoli\",\"cid\":4},{\"pid\":9823,\"name\":\"Bayern Munich\",\"cid\":3,\"cname\":\"Allemagne\"},{\"pid\":9789,\"name\":\"Borussia Dortmund\",\"cid\":3},{\"pid\":8178,\"name\":\"Bayer Leverkusen\",\"cid\":3},{\"pid\":10189,\"name\":\"Schalke 04\",\"cid\":3},{\"pid\":9788,\"name\":\"Borussia Monchengladbach\",\"cid\":3}]").getAsJsonArray();
        } else if (mUserCountryCode.equals("nl")) {
            data = parser.parse("[{\"pid\":6708,\"name\":\"Nederland\",\"cid\":0,\"cname\":\"Internationale\"},{\"pid\":8263,\"name\":\"België\",\"cid\":0},{\"pid\":8204,\"name\":\"Italie\",\"cid\":0},{\"pid\":6720,\"name\":\"Spanje\",\"cid\":0},{\"pid\":8491,\"name\":\"Engeland\",\"cid\":0},{\"pid\":8570,\"name\":\"Duitsland\",\"cid\":0},{\"pid\":8361,\"name\":\"Portugal\",\"cid\":0},{\"pid\":6723,\"name\":\"Frankrijk\",\"cid\":0},{\"pid\":8634,\"name\":\"Barcelona\",\"cid\":8,\"cname\":\"Spanje\"},{\"pid\":8633,\"name\":\"Real Madrid\",\"cid\":8},{\"pid\":9906,\"name\":\"Atletico Madrid\",\"cid\":8},{\"pid\":10267,\"name\":\"Valencia\",\"cid\":8},{\"pid\":8302,\"name\":\"Sevilla\",\"cid\":8},{\"pid\":10260,\"name\":\"Manchester United\",\"cid\":2,\"cname\":\"Engeland\"},{\"pid\":9825,\"name\":\"Arsenal\",\"cid\":2},{\"pid\":8455,\"name\":\"Chelsea\",\"cid\":2},{\"pid\":8456,\"name\":\"Manchester City\",\"cid\":2},{\"pid\":8650,\"name\":\"Liverpool\",\"cid\":2},{\"pid\":9823,\"name\":\"Bayern Munich\",\"cid\":3,\"cname\":\"Duitsland\"},{\"pid\":9789,\"name\":\"Borussia Dortmund\",\"cid\":3},{\"pid\":10189,\"name\":\"Schalke 04\",\"cid\":3},{\"pid\":9790,\"name\":\"Hamburger SV\",\"cid\":3},{\"pid\":8178,\"name\":\"Bayer Leverkusen\",\"cid\":3},{\"pid\":8564,\"name\":\"AC Milan\",\"cid\":4,\"cname\":\"Italië\"},{\"pid\":9885,\"name\":\"Juventus\",\"cid\":4},{\"pid\":9875,\"name\":\"SSC Napoli\",\"cid\":4},{\"pid\":8686,\"name\":\"Roma\",\"cid\":4},{\"pid\":8636,\"name\":\"Inter\",\"cid\":4},{\"pid\":8635,\"name\":\"Anderlecht\",\"cid\":14,\"cname\":\"België\"},{\"pid\":8342,\"name\":\"Club Brugge\",\"cid\":14},{\"pid\":9987,\"name\":\"Genk\",\"cid\":14},{\"pid\":9985,\"name\":\"Standard Liege\",\"cid\":14},{\"pid\":10000,\"name\":\"Zulte-Waregem\",\"cid\":14}]").getAsJsonArray();
        }

        // A sentinel below every "cid" in the data, which are all zero or positive. This forces a
        // header before the first row.
        int lastCid = -1;

        if (data != null)
        {
            // Rows must be grouped by "cid" in contiguous runs. If a "cid" reappeared after a
            // different one, a new header would be made from that row, and it would need its own
            // "cname".
            for (int i = 0; i < data.size(); i++)
            {
                JsonObject rowData = data.get(i).getAsJsonObject();

                // Example: in the "de" array, rows 0 to 8 have cid 0, so one header
                // "Internationalen" is made at row 0. Row 9 has cid 8 and differs from lastCid 0,
                // so a second header "Spanien" is made there. Rows 10 to 13 share cid 8 and get no
                // header.
                if (rowData.get("cid").getAsInt() != lastCid)
                {
                    // With a null parent, the inflated view is not attached here. It is added
                    // explicitly below, and any layout_ attributes on the layout's root are not
                    // resolved against contentRootView.
                    View header = infalter.inflate(R.layout.events_list_item_header, null);

                    ImageView icon = (ImageView) header.findViewById(R.id.tournament_icon);
                    ImageView standingIcon = (ImageView) header.findViewById(R.id.tournament_standing_icon);
                    TextView name = (TextView) header.findViewById(R.id.tournament_name);

                    // get("cname") returns null when the key is absent, and getAsString would then
                    // throw NullPointerException. This is why every group-opening row carries
                    // "cname".
                    name.setText(rowData.get("cname").getAsString());
                    // The header layout is shared with event lists. Both tournament icons are set
                    // to GONE, which also removes the space they would take, so only the group
                    // name shows.
                    standingIcon.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);

                    contentRootView.addView(header);

                    // Updated after the header is added, so later rows with the same "cid" skip
                    // this block.
                    lastCid = rowData.get("cid").getAsInt();
                }

                // A row is inflated for every element, including the one that opened a header, so
                // each group has its header followed by all of its rows.
                View row = infalter.inflate(R.layout.teams_list_item, null);
                TextView teamName = (TextView) row.findViewById(R.id.team_name);
                ImageView teamIcon = (ImageView)row.findViewById(R.id.team_logo);
                FollowButtonTeam follow = (FollowButtonTeam)row.findViewById(R.id.team_following);
                // The logo address is a fixed base followed by the pid and "_70.png". For example,
                // pid 8570 gives a path ending in "8570_70.png".
                String logoUri = "http://logos.teamcdn.example/"+String.valueOf(rowData.get("pid").getAsInt())+"_70.png";

                teamName.setText(rowData.get("name").getAsString());
                // ImageLoader loads the image asynchronously and sets it into teamIcon later,
                // using the app-wide display options.
                mImageLoader.displayImage(logoUri, teamIcon, Application.sDisplayImageOptions);
                // Every row starts unchecked, with false as its default value, no matter what the
                // user already follows. The only thing that ties the button to a team is the id
                // set next.
                follow.setChecked(false);
                follow.setDefaultValue(false);
                // The same "pid" used for the logo address becomes the button's id, so logo and
                // follow state refer to the same team.
                follow.setMId(rowData.get("pid").getAsInt());

                contentRootView.addView(row);
            }
        }

        // The button is added even when data is null, so every page ends with it.
        View buttonLayout = getActivity().getLayoutInflater().inflate(R.layout.button, null);
        Button more = (Button) buttonLayout.findViewById(R.id.button);
        more.setText(R.string.more_teams);
        contentRootView.addView(buttonLayout);
    }

    /**
     * Returns the generic page layout, which generateContent fills.
     */
    @Override
    protected int getWizardPageLayout() {
        return R.layout.wizard_fragment_page_default;
    }

    /**
     * Looks up the string through getActivity(), so it needs the fragment to be attached.
     */
    @Override
    protected String getTitle() {
        return getActivity().getResources().getString(R.string.wizard_5_title);
    }

    /**
     * Reads R.string.wizard_4_text from the activity's resources.
     */
    @Override
    protected String getText() {
        return getActivity().getResources().getString(R.string.wizard_4_text);
    }


}
