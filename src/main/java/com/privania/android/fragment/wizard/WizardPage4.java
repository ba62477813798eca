/*
 * Builds one page of a setup wizard that lists the teams of a single top football league, chosen
 * by the user's country code, so the user can choose which teams to follow. The league data is a
 * fixed JSON array per country, parsed with Gson. Each entry becomes an inflated row holding the
 * team name, a logo fetched by the shared ImageLoader, and a follow toggle keyed to the team's
 * pid. The page title is picked by the same country-code comparisons, while the layout and body
 * text are fixed resources.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.view.FollowButtonTeam;

/**
 * Supplies the content, layout, title and text hooks of WizardPageAbstract; it relies on the
 * inherited mUserCountryCode being non-null, since every branch calls equals on it.
 */
public class WizardPage4  extends WizardPageAbstract {
    
    /**
     * Holds the ImageLoader singleton, fetched on each generateContent call before any row
     * requests a logo.
     */
    private ImageLoader mImageLoader;

    /**
     * Appends one row per team to contentRootView, keeping the array's order; the view is not
     * cleared first, so each call adds another full set of rows.
     */
    @Override
    protected void generateContent(ViewGroup contentRootView) {

        mImageLoader = ImageLoader.getInstance();
        LayoutInflater infalter = getActivity().getLayoutInflater();
        JsonParser parser = new JsonParser();
        // Stays null when no country branch matches, which makes the loop below add no rows.
        JsonArray data = null;
        
        // Country codes are compared exactly and case-sensitively, so "DE" would match none of the
        // branches and leave the list empty.
        if (mUserCountryCode.equals("de")) {
            data = parser.parse("[{\"pid\":\"8406\",\"name\":\"Augsburg\"},{\"pid\":\"8178\",\"name\":\"Bayer Leverkusen\"},{\"pid\":\"9823\",\"name\":\"Bayern Munich\"},{\"pid\":\"9789\",\"name\":\"Borussia Dortmund\"},{\"pid\":\"9788\",\"name\":\"Borussia Monchengladbach\"},{\"pid\":\"9776\",\"name\":\"Braunschweig\"},{\"pid\":\"9810\",\"name\":\"Eintracht Frankfurt\"},{\"pid\":\"8358\",\"name\":\"Freiburg\"},{\"pid\":\"9790\",\"name\":\"Hamburger SV\"},{\"pid\":\"9904\",\"name\":\"Hannover 96\"},{\"pid\":\"8177\",\"name\":\"Hertha Berlin\"},{\"pid\":\"8226\",\"name\":\"Hoffenheim\"},{\"pid\":\"9905\",\"name\":\"Mainz 05\"},{\"pid\":\"8165\",\"name\":\"Nurnberg\"},{\"pid\":\"10189\",\"name\":\"Schalke 04\"},{\"pid\":\"10269\",\"name\":\"VfB Stuttgart\"},{\"pid\":\"8697\",\"name\":\"Werder Bremen\"},{\"pid\":\"8721\",\"name\":\"Wolfsburg\"}]").getAsJsonArray();
        }
        
        else if (mUserCountryCode.equals("hu")) {
            data = parser.parse("[{\"pid\":\"7779\",\"name\":\"Budapest Honv\u00e9d\"},{\"pid\":\"8369\",\"name\":\"Debrecen\"},{\"pid\":\"2476\",\"name\":\"DVTK\"},{\"pid\":\"8222\",\"name\":\"Ferencv\u00e1ros\"},{\"pid\":\"5755\",\"name\":\"Gy\u0151ri ETO\"},{\"pid\":\"1708\",\"name\":\"Halad\u00e1s\"},{\"pid\":\"2466\",\"name\":\"Kaposv\u00e1r\"},{\"pid\":\"132717\",\"name\":\"Kecskem\u00e9ti TE\"},{\"pid\":\"1859\",\"name\":\"Lombard P\u00e1pa\"},{\"pid\":\"187020\",\"name\":\"Mez\u0151k\u00f6vesd\"},{\"pid\":\"7778\",\"name\":\"MTK Budapest\"},{\"pid\":\"7986\",\"name\":\"MVM Paks\"},{\"pid\":\"355346\",\"name\":\"Pusk\u00e1s Akad\u00e9mia\"},{\"pid\":\"6411\",\"name\":\"PMFC-Matias\"},{\"pid\":\"8043\",\"name\":\"\u00dajpest FC\"},{\"pid\":\"8036\",\"name\":\"Videoton FC\"}]").getAsJsonArray();
        }
        else if (mUserCountryCode.equals("es")) {
            data = parser.parse("[{\"pid\":\"9865\",\"name\":\"Almeria\"},{\"pid\":\"8315\",\"name\":\"Athletic Bilbao\"},{\"pid\":\"9906\",\"name\":\"Atletico Madrid\"},{\"pid\":\"8634\",\"name\":\"Barcelona\"},{\"pid\":\"9910\",\"name\":\"Celta Vigo\"},{\"pid\":\"10268\",\"name\":\"Elche\"},{\"pid\":\"8558\",\"name\":\"Espanyol\"},{\"pid\":\"8305\",\"name\":\"Getafe\"},{\"pid\":\"7878\",\"name\":\"Granada\"},{\"pid\":\"8581\",\"name\":\"Levante\"},{\"pid\":\"9864\",\"name\":\"Malaga\"},{\"pid\":\"8371\",\"name\":\"Osasuna\"},{\"pid\":\"8370\",\"name\":\"Rayo Vallecano\"},{\"pid\":\"8603\",\"name\":\"Real Betis\"},{\"pid\":\"8633\",\"name\":\"Real Madrid\"},{\"pid\":\"8560\",\"name\":\"Real Sociedad\"},{\"pid\":\"8302\",\"name\":\"Sevilla\"},{\"pid\":\"10205\",\"name\":\"Villarreal\"},{\"pid\":\"10267\",\"name\":\"Valencia\"},{\"pid\":\"10281\",\"name\":\"Valladolid\"}]").getAsJsonArray();
        }
        
        else if (mUserCountryCode.equals("it")) {
            data = parser.parse("[{\"pid\":\"8564\",\"name\":\"AC Milan\"},{\"pid\":\"8524\",\"name\":\"Atalanta\"},{\"pid\":\"9857\",\"name\":\"Bologna\"},{\"pid\":\"8529\",\"name\":\"Cagliari\"},{\"pid\":\"8530\",\"name\":\"Catania\"},{\"pid\":\"8533\",\"name\":\"Chievo Verona\"},{\"pid\":\"8535\",\"name\":\"Fiorentina\"},{\"pid\":\"10233\",\"name\":\"Genoa\"},{\"pid\":\"9876\",\"name\":\"Hellas Verona\"},{\"pid\":\"8636\",\"name\":\"Inter\"},{\"pid\":\"9885\",\"name\":\"Juventus\"},{\"pid\":\"8543\",\"name\":\"Lazio\"},{\"pid\":\"8537\",\"name\":\"Livorno\"},{\"pid\":\"10167\",\"name\":\"Parma\"},{\"pid\":\"8686\",\"name\":\"Roma\"},{\"pid\":\"9882\",\"name\":\"Sampdoria\"},{\"pid\":\"7943\",\"name\":\"Sassuolo\"},{\"pid\":\"9875\",\"name\":\"SSC Napoli\"},{\"pid\":\"9804\",\"name\":\"Torino\"},{\"pid\":\"8600\",\"name\":\"Udinese\"}]").getAsJsonArray();
        }
        
        else if (mUserCountryCode.equals("fr")) {
            data = parser.parse("[{\"pid\":\"8576\",\"name\":\"Ajaccio\"},{\"pid\":\"7794\",\"name\":\"Bastia\"},{\"pid\":\"9827\",\"name\":\"Bordeaux\"},{\"pid\":\"4087\",\"name\":\"\u00c9vian TG\"},{\"pid\":\"9747\",\"name\":\"Guingamp\"},{\"pid\":\"8639\",\"name\":\"Lille\"},{\"pid\":\"8689\",\"name\":\"Lorient\"},{\"pid\":\"9748\",\"name\":\"Lyon\"},{\"pid\":\"9829\",\"name\":\"Monaco\"},{\"pid\":\"10249\",\"name\":\"Montpellier\"},{\"pid\":\"9830\",\"name\":\"Nantes\"},{\"pid\":\"9831\",\"name\":\"Nice\"},{\"pid\":\"8592\",\"name\":\"Olympique de Marseille\"},{\"pid\":\"9847\",\"name\":\"Paris Saint-Germain\"},{\"pid\":\"9837\",\"name\":\"Reims\"},{\"pid\":\"9851\",\"name\":\"Rennes\"},{\"pid\":\"9853\",\"name\":\"Saint-\u00c9tienne\"},{\"pid\":\"9874\",\"name\":\"Sochaux\"},{\"pid\":\"9941\",\"name\":\"Toulouse\"},{\"pid\":\"9873\",\"name\":\"Valenciennes\"}]").getAsJsonArray();
        }
        
                else if (mUserCountryCode.equals("nl")) {
                    data = parser.parse("[{\"pid\":\"8593\",\"name\":\"Ajax\"},{\"pid\":\"10217\",\"name\":\"ADO Den Haag\"},{\"pid\":\"10229\",\"name\":\"AZ Alkmaar\"},{\"pid\":\"7788\",\"name\":\"Cambuur\"},{\"pid\":\"8674\",\"name\":\"FC Groningen\"},{\"pid\":\"8611\",\"name\":\"FC Twente\"},{\"pid\":\"9908\",\"name\":\"FC Utrecht\"},{\"pid\":\"10235\",\"name\":\"Feyenoord\"},{\"pid\":\"6433\",\"name\":\"Go Ahead Eagles\"},{\"pid\":\"9791\",\"name\":\"Heracles\"},{\"pid\":\"9761\",\"name\":\"NAC Breda\"},{\"pid\":\"8464\",\"name\":\"NEC Nijmegen\"},{\"pid\":\"6413\",\"name\":\"PEC Zwolle\"},{\"pid\":\"8640\",\"name\":\"PSV Eindhoven\"},{\"pid\":\"9803\",\"name\":\"Roda JC Kerkrade\"},{\"pid\":\"10219\",\"name\":\"RKC Waalwijk\"},{\"pid\":\"10228\",\"name\":\"SC Heerenveen\"},{\"pid\":\"8277\",\"name\":\"Vitesse\"}]").getAsJsonArray();
                }
        
        // Guards the unmatched-country case, leaving the page with only whatever the layout
        // already holds.
        if (data != null) {
            for (int i=0; i<data.size(); i++) {
                JsonObject rowData = data.get(i).getAsJsonObject();
                
                // Inflated with a null parent, so the row's root layout parameters are not
                // resolved against contentRootView until addView attaches it.
                View row = infalter.inflate(R.layout.teams_list_item, null);
                TextView teamName = (TextView) row.findViewById(R.id.team_name);
                ImageView teamIcon = (ImageView) row.findViewById(R.id.team_logo);
                FollowButtonTeam follow = (FollowButtonTeam) row.findViewById(R.id.team_following);
                // The logo address is formed from the team's pid plus a fixed size suffix; for
                // example, pid "8406" yields a path ending in "8406_70.png".
                String logoUri = "http://team-logos.example/" + rowData.get("pid").getAsString() + "_70.png";
                
                teamName.setText(rowData.get("name").getAsString());
                // ImageLoader fetches the image in the background and sets it on teamIcon when it
                // arrives, using the display options shared across the Application class.
                mImageLoader.displayImage(logoUri, teamIcon, Application.sDisplayImageOptions);
                
                // The toggle is set unchecked, and its default is also set to false, so every team
                // starts out as not followed.
                follow.setChecked(false);
                follow.setDefaultValue(false);
                // The pid string is converted to an Integer to identify the team on the follow
                // button; a pid that is not numeric would throw NumberFormatException and stop the
                // remaining rows from being added.
                follow.setMId(Integer.valueOf(rowData.get("pid").getAsString()));
                
                contentRootView.addView(row);
            }
        }
    }
    
    /**
     * All wizard pages that use the default layout share this one; generateContent fills in the
     * container that the base class supplies.
     */
    @Override
    protected int getWizardPageLayout() {
        return R.layout.wizard_fragment_page_default;
    }

    /**
     * Maps each supported country code to its league name through a chain of conditionals, and any
     * code that is not listed gives an empty title.
     */
    @Override
    protected String getTitle() {
        return mUserCountryCode.equals("de") ? "Bundesliga 1" : 
             mUserCountryCode.equals("hu") ? "OTP Bank Liga" : 
             mUserCountryCode.equals("es") ? "Liga BBVA" : 
             mUserCountryCode.equals("it") ? "Serie A" : 
             mUserCountryCode.equals("fr") ? "Ligue 1" : 
             mUserCountryCode.equals("tr") ? "S\u00fcper Lig" : 
             mUserCountryCode.equals("nl") ? "Eredivisie" : "";
    }
    
    /**
     * The body text is the same for every country and is read from string resources, so it follows
     * the device locale rather than mUserCountryCode.
     */
    @Override
    protected String getText() {
        return getActivity().getResources().getString(R.string.wizard_4_text);
    }
}
