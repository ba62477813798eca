/*
 * Draws one team's lineup for an event as rows of player views on a field, with two buttons to
 * switch between the home and visitor teams. The selected team pid sets both the loader id and the
 * selection, so selectPid leads to a reload under a new loader. Before a request, every lineup row
 * of the event is marked sync=4. The downloaded lineups array becomes a provider batch, and once
 * that completes, rows still marked are deleted. onCursorReady groups the players into horizontal
 * lines by their position value divided by 10.
 */
package com.privania.android.ui.fragments.event;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.network.PrivaniaApiRequest;
import com.privania.android.b.a.events.LineupColumns;
import com.privania.android.b.a.events.LineupTable;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.fragments.BaseDetailFragment;
import com.privania.android.utils.ThemeHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormationFragment extends BaseDetailFragment {
    private int eventId = 0;
    /**
     * These pids are package-visible so HomeSelectListener and AwaySelectListener can compare
     * against them and switch the selected team.
     */
    int homePid = -1;
    int visitorPid = -1;
    /**
     * onCreate replaces this with the saved value or with homePid, so -2 only lasts until onCreate
     * runs.
     */
    int selectedPid = -2;
    private String homeTeamName;
    private String visitorTeamName;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    @Override
    public boolean isScrollable() {
        return getActivity() instanceof EventActivityPhone;
    }

    @Override
    protected View createContent() {
        return getActivity().getLayoutInflater().inflate(R.layout.event_formation_fragment, null);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Resources r = getResources();
        eventId = getIntPref("eid", 0);
        homePid = getIntPref("pid_1", -1);
        visitorPid = getIntPref("pid_2", -1);
        homeTeamName = getStringPref("t1_p_name", r.getString(R.string.team_home_name_default));
        visitorTeamName = getStringPref("t2_p_name", r.getString(R.string.team_visitor_name_default));

        selectedPid = getIntPref("filtere", homePid);

        imageLoader = ImageLoader.getInstance();

        // Player images show a transparent drawable while loading and the user avatar when loading
        // fails or the URI is empty. Images are cached both in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ab_ic_transparent).showImageOnFail(R.drawable.ic_avatar_user).showImageForEmptyUri(R.drawable.ic_avatar_user).cacheInMemory(
                true).cacheOnDisk(true).build();


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("eid", eventId);
        outState.putInt("pid_1", homePid);
        outState.putInt("pid_2", visitorPid);
        outState.putString("t1_p_name", homeTeamName);
        outState.putString("t2_p_name", visitorTeamName);
        // The selected team is saved under filtere, the same key onCreate reads with homePid as
        // its default.
        outState.putInt("filtere", selectedPid);
    }

    @Override
    protected int getMenuRes() {
        return -1;
    }

    @Override
    protected View createEmptyView() {
        return getActivity().getLayoutInflater().inflate(R.layout.event_details_empty, null);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        final ScrollView v = getScrollView2();
        final Button homeSelector = (Button) v.findViewById(R.id.home_team_selector);
        final Button visitorSelector = (Button) v.findViewById(R.id.visitor_team_selector);
        final int colorSelected = ThemeHelper.getPrimaryColor(getActivity());
        homeSelector.setText(homeTeamName);
        visitorSelector.setText(visitorTeamName);
        // The visitor button is highlighted only when its pid is the one selected. Any other
        // value, including an unknown pid, highlights the home button.
        if (selectedPid == visitorPid) {
            visitorSelector.setBackgroundColor(colorSelected);
        } else {
            homeSelector.setBackgroundColor(colorSelected);
        }
        // The two listeners take their buttons in opposite orders: HomeSelectListener expects
        // (away, home) and AwaySelectListener expects (home, away). Each one therefore receives
        // the other team's button first.
        homeSelector.setOnClickListener(new HomeSelectListener(this, visitorSelector, homeSelector, colorSelected));
        visitorSelector.setOnClickListener(new AwaySelectListener(this, homeSelector, visitorSelector, colorSelected));
    }

    @Override
    protected Uri getDataUri() {
        return LineupTable.getLineupsUri();
    }

    /**
     * The last digit records the team. For event 57, home gives 940000570 and the visitor, or any
     * pid other than home, gives 940000571. The sum stays within int range for eventId up to
     * 120748364.
     */
    @Override
    protected int getLoaderId() {
        /*
         * a different loader id for each event and selected team
		 */
        return 940000000 + eventId * 10 + ((selectedPid == homePid) ? 0 : 1);
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle args) {
        // Players are sorted by position and then by name, both ascending. onCursorReady relies on
        // this order to open each new line only once.
        final CursorLoader cursorLoader = new CursorLoader(getActivity(), getDataUri(), LineupColumns.projection, getSelection(), getSelectionArgs(), " el.position ASC, pl.p_name ASC");

        cursorLoader.setUpdateThrottle(1000);

        return cursorLoader;
    }

    @Override
    protected String getSelection() {
        return "eid=? AND pid=?";
    }

    @Override
    protected String[] getSelectionArgs() {
        // selectedPid fills the pid placeholder, so the cursor holds only the selected team's
        // players.
        return new String[]{String.valueOf(eventId), String.valueOf(selectedPid)};
    }

    @Override
    protected String getAnalyticsLabel() {
        return "Event formation";
    }

    @Override
    protected int getCacheTtl() {
        return 3600;
    }

    @Override
    protected String getJsonArrayKey() {
        return "lineups";
    }

    @Override
    protected Uri getRequestUri() {
        return LineupTable.getLineupsForMatchUri(String.valueOf(eventId));
    }

    @Override
    protected void configureRequest(PrivaniaApiRequest request) {
        final DbQuery q = new DbQuery(Privania.getResolver(), null);
        final ContentValues cv = new ContentValues();

        cv.put("sync", 4);
        // Only this event's lineup rows are marked sync=4 before the request, so lineups of other
        // events are left untouched here.
        q.update(0, null, getDataUri(), cv, "eid=?", new String[]{String.valueOf(eventId)});
        super.configureRequest(request);
    }

    @Override
    protected void onDataReceived(JSONObject response) throws JSONException {
        final DbQuery q = new DbQuery(Privania.getResolver(), this);
        final ArrayList<ContentProviderOperation> sync = new ArrayList<ContentProviderOperation>();
        final JSONArray lineups = response.getJSONArray("lineups");
        LineupTable.addLineups(lineups, sync);
        // The operations are applied as one batch under token 900013, with this fragment passed to
        // DbQuery.
        q.applyBatch(900013, "com.privania.android", sync);
    }

    @Override
    public void onBatchComplete(int token, ContentProviderResult[] result) {
        super.onBatchComplete(token, result);
        final DbQuery q = new DbQuery(Privania.getResolver(), null);
        // Removes every lineup row whose sync is still 4, the value set in configureRequest.
        q.delete(0, null, getDataUri(), "sync=?", new String[]{String.valueOf(4)});
    }

    @Override
    protected void reload() {
        // This runs after selectPid has changed selectedPid, which changes both getLoaderId and
        // getSelectionArgs. destroyLoaders is called before super.reload, and the options menu is
        // invalidated afterwards.
        destroyLoaders();
        super.reload();
        getActivity().supportInvalidateOptionsMenu();
    }

    void selectPid(int pid) {
        selectedPid = pid;
        reload();
    }

    @Override
    public void onCursorReady(Cursor c) {
        final LayoutInflater f = getActivity().getLayoutInflater();
        LinearLayout currentLine = null;
        // Nothing is drawn if the view has no formation container. Otherwise the previous player
        // lines are removed before the cursor is walked.
        final LinearLayout formation = (LinearLayout) getView().findViewById(R.id.formation_field_container);
        if (formation != null) {
            formation.removeAllViews();
            int playerCount = 0;
            int currentLineId = 0;
            // Reads from the cursor's current position through to its end, without first moving to
            // the first row.
            while (!c.isAfterLast()) {
                final int lineupPosition = c.getInt(7);
                final int lineId = lineupPosition / 10;
                // Positions of 10 or less are neither drawn nor counted.
                if (lineupPosition > 10) {
                    // A new horizontal line opens only when lineId rises. Because rows arrive
                    // sorted by position, positions 11, 21, 22 and 23 give one line with one
                    // player and one line with three.
                    if (lineId > currentLineId) {
                        /*
                         * add a vertical space between old and new position
						 */
                        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        // A bottom margin of 32 keeps each line apart from the next one.
                        params.setMargins(0, 0, 0, 32);
                        currentLine = new LinearLayout(getActivity());
                        currentLine.setOrientation(LinearLayout.HORIZONTAL);
                        currentLine.setGravity(Gravity.CENTER_HORIZONTAL);
                        currentLine.setLayoutParams(params);

                        formation.addView(currentLine);
                        /*
                         * update current lineId to new value
						 */
                        currentLineId = lineId;
                    }
                    if (currentLine != null) {
                        currentLine.addView(createPlayerView(f, c));

                    }
                    playerCount++;
                }
                c.moveToNext();
            }
            // Fewer than five counted players shows the empty view. For example, positions 11, 21,
            // 22 and 23 count 4, so the empty view appears.
            if (playerCount < 5) {
                showEmpty();
                if (getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        }
    }

    private View createPlayerView(LayoutInflater f, Cursor c) {
        final LinearLayout player = (LinearLayout) f.inflate(R.layout.event_formation_player, null);
        final ImageView playerIcon = (ImageView) player.findViewById(R.id.player_icon);
        final TextView playerName = (TextView) player.findViewById(R.id.player_name);
        // Column 20 holds the image URI and column 9 holds the player name, so both indexes must
        // match LineupColumns.projection.
        imageLoader.displayImage(c.getString(20), playerIcon, displayOptions);

        playerName.setText(c.getString(9));

        return player;
    }

}
