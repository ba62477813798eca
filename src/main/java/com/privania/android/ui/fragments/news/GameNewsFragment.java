/*
 * Lists news for one event, matching either of its two teams, and lets the user narrow it to the
 * home or visitor team from the options menu. The event id, team ids and team names are read in
 * onCreate and saved back in onSaveInstanceState, while filterTeamId holds the chosen team.
 * Changing the filter changes both the selection arguments and the loader id. reload therefore
 * destroys the old loaders before restarting, so the new query is used, then rebuilds the menu to
 * show the new filter state.
 */
package com.privania.android.ui.fragments.news;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;

import com.privania.android.R;
import com.privania.android.b.a.events.NewsUris;
import com.privania.android.database.tables.NewsProjection;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;

public class GameNewsFragment extends NewsListFragment2 {
    private int eventId = 0;
    private String homeTeamName, visitorTeamName;
    /**
     * -1 stands for a missing team id, and a filterTeamId of -2 means no filter, which is the
     * value the "all" item sets. The filter is not saved in onSaveInstanceState, so a recreated
     * fragment shows both teams again.
     */
    private int homeTeamId = -1,
            visitorTeamId = -1,
            filterTeamId = -2;

    @Override
    public boolean isScrollable() {
        // On the phone event host, a dedicated list layout replaces the base one.
        return getActivity() instanceof EventActivityPhone;
    }

    @Override
    protected int getLayoutRes() {
        return isScrollable() ? R.layout.fragment_list_event : super.getLayoutRes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        eventId = getIntPref("eid",0);
        homeTeamId = getIntPref("pid_1",-1);
        visitorTeamId = getIntPref("pid_2",-1);
        homeTeamName = getStringPref("t1_p_name",res.getString(R.string.team_home_name_default));
        visitorTeamName = getStringPref("t2_p_name",res.getString(R.string.team_visitor_name_default));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem filterTeam = menu.findItem(R.id.menu_filter_team);
        MenuItem allAsRead = menu.findItem(R.id.menu_mark_all_as_read);
        FragmentActivity activity = getActivity();
        // Skipped when the menu lacks the filter item or the fragment has no activity.
        if ( filterTeam != null && activity != null ) {
            menu.findItem(R.id.menu_filter_team_home).setTitle(homeTeamName);
            menu.findItem(R.id.menu_filter_team_visitor).setTitle(visitorTeamName);
            // The choice already in effect is disabled. With the home filter active, only "all"
            // and the visitor item can be picked.
            if ( filterTeamId == homeTeamId ){
                menu.findItem(R.id.menu_filter_team_all).setEnabled(true);
                menu.findItem(R.id.menu_filter_team_home).setEnabled(false);
                menu.findItem(R.id.menu_filter_team_visitor).setEnabled(true);
            }
            else if ( filterTeamId == visitorTeamId ) {
                menu.findItem(R.id.menu_filter_team_all).setEnabled(true);
                menu.findItem(R.id.menu_filter_team_home).setEnabled(true);
                menu.findItem(R.id.menu_filter_team_visitor).setEnabled(false);
            }
            else {
                menu.findItem(R.id.menu_filter_team_all).setEnabled(false);
                menu.findItem(R.id.menu_filter_team_home).setEnabled(true);
                menu.findItem(R.id.menu_filter_team_visitor).setEnabled(true);
            }
            tintMenuIcons(menu);
            // Without rows, both the filter and mark-all-read are disabled and dimmed; with rows,
            // mark-all-read also needs an unread article. This replaces the mark-all-read state
            // the base class has just set.
            if ( hasContent() ) {
                filterTeam.setEnabled(true);
                filterTeam.setIcon(AppUtils.tintDrawable(filterTeam.getIcon(), ThemeHelper.getForegroundColorFor(activity, true)));
                if ( hasUnread() ) {
                    allAsRead.setEnabled(true);
                    allAsRead.setIcon(AppUtils.tintDrawable(allAsRead.getIcon(), ThemeHelper.getForegroundColorFor(activity, true)));
                }
                else {
                    allAsRead.setEnabled(false);
                    allAsRead.setIcon(AppUtils.tintDrawable(allAsRead.getIcon(), ThemeHelper.getForegroundColorFor(activity, false)));
                }
            }
            else {
                filterTeam.setEnabled(false);
                allAsRead.setEnabled(false);
                filterTeam.setIcon(AppUtils.tintDrawable(filterTeam.getIcon(), ThemeHelper.getForegroundColorFor(activity, false)));
                allAsRead.setIcon(AppUtils.tintDrawable(allAsRead.getIcon(), ThemeHelper.getForegroundColorFor(activity, false)));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_filter_team_home:
                setTeamFilter(homeTeamId);
                handled = true;
                break;
            case R.id.menu_filter_team_visitor:
                setTeamFilter(visitorTeamId);
                handled = true;
                break;
            case R.id.menu_filter_team_all:
                setTeamFilter(-2);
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
        outState.putInt("eid",eventId);
        outState.putInt("pid_1",homeTeamId);
        outState.putInt("pid_2",visitorTeamId);
        outState.putString("t1_p_name",homeTeamName);
        outState.putString("t2_p_name",visitorTeamName);
    }

    @Override
    protected int getMenuRes() {
        return R.menu.news_list_event;
    }

    @Override
    protected int getLoaderId() {
        // The filter is encoded in the last digit: 0 for all, 1 for home, 2 for visitor. For event
        // 123 with the home filter, the id is 440000000 + 1230 + 1 = 440001231, so each filter
        // gets its own loader.
        int filter = filterTeamId == homeTeamId ? 1 : filterTeamId == visitorTeamId ? 2 : 0;
        return 440000000+(eventId*10)+filter;
    }

    @Override
    protected String getSelection() {
        return "(pid1=? OR pid2=? OR pid1=? OR pid2=?) AND status<=1 AND language=?";
    }

    @Override
    protected String[] getSelectionArgs() {
        // By default the four placeholders match the home team in either column or the visitor
        // team in either column.
        String[] args = {
                String.valueOf(homeTeamId),
                String.valueOf(homeTeamId),
                String.valueOf(visitorTeamId),
                String.valueOf(visitorTeamId),
                language
        };
        // Filtering replaces the other team's pair of ids. With home 5 and visitor 9, the
        // arguments start as 5,5,9,9; the home filter turns them into 5,5,5,5 and the visitor
        // filter into 9,9,9,9.
        if ( filterTeamId == homeTeamId ) {
            args[2] = String.valueOf(homeTeamId);
            args[3] = String.valueOf(homeTeamId);
        }
        else if ( filterTeamId == visitorTeamId ){
            args[0] = String.valueOf(visitorTeamId);
            args[1] = String.valueOf(visitorTeamId);
        }
        return args;
    }

    @Override
    public Loader onCreateLoader(int key, Bundle extra) {
        // Newest first, and the throttle limits reloads to one every 750 milliseconds.
        CursorLoader loader = new CursorLoader(getActivity(),getDataUri(), NewsProjection.PROJECTION, getSelection(), getSelectionArgs(), "published DESC ");
        loader.setUpdateThrottle(750);
        return loader;
    }

    @Override
    protected String getAnalyticsLabel() {
        return "News by event";
    }

    @Override
    protected Uri getRequestUri() {
        return NewsUris.getNewsUri(String.valueOf(eventId),language);
    }

    @Override
    protected void reload() {
        // The old loaders must go first, because the loader id and arguments now depend on the new
        // filter.
        destroyLoaders();
        super.reload();
        // Rebuilding the menu reruns onPrepareOptionsMenu, which reapplies the enabled states for
        // the new filter.
        getActivity().supportInvalidateOptionsMenu();
    }

    private void setTeamFilter(int team_id){
        filterTeamId = team_id;
        reload();
    }
}
