/*
 * Builds the action bar's drop-down list navigation for a host activity and starts the matching
 * activity when the user picks an entry. It works in one of two modes, chosen by whether
 * setTournament has stored a tournament name: a tournament list built in code, or a user list
 * loaded from the user_events_menu array resource. Both setupNavigationList and
 * onNavigationItemSelected branch on that same name, so setTournament must be called before
 * setupNavigationList for the shown entries and the launched screens to agree. The object
 * registers itself as the list's listener.
 */
package com.privania.android.ui.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.privania.android.R;
import com.privania.android.ui.PrivaniaActivity;
import com.privania.android.ui.StandingsActivity;
import com.privania.android.ui.TeamsActivity;
import com.privania.android.ui.TournamentsActivity;

import java.util.ArrayList;
import java.util.List;

public class MainNavigation implements com.actionbarsherlock.app.ActionBar.OnNavigationListener {

    /**
     * Positions in the user list, used only while no tournament name is set; they must follow the
     * order of entries in the user_events_menu array resource.
     */
    public static final int MENU_POSITION_MYEVENTS = 0;
    
    public static final int MENU_POSITION_MYTOURNAMENTS = 1;
    
    public static final int MENU_POSITION_MYTEAMS = 2;

    public static final int MENU_POSITION_MYNEWS = 3;

    /**
     * Positions in the tournament list, used only while a tournament name is set;
     * setupNavigationList adds the tournament name at 0, then teams, standings and news.
     */
    public static final int MENU_POSITION_TOURNAMENT_EVENTS = 0;
    
    public static final int MENU_POSITION_TOURNAMENT_TEAMS = 1;
    
    public static final int MENU_POSITION_TOURNAMENT_STANDINGS = 2;
    
    public static final int MENU_POSITION_TOURNAMENT_NEWS = 3;
    
    public static final int MENU_POSITION_TOURNAMENT_PLAYERS = 4;

    /**
     * Position of the screen the host already shows: it is preselected in the list, and picking it
     * again launches nothing; a negative value leaves the action bar's default selection.
     */
    private final int mSelectedNavigationPosition;

    private final SherlockFragmentActivity mHostActivity;

    private String mTournamentName = null;

    /**
     * Stays -1 until setTournament is called, and is sent as both "sp_tid" and "news_type_id" in
     * tournament mode.
     */
    private int mPrivaniaTournamentId = -1;

    /**
     * Cleared by the first callback, so the selection reported while the list is being installed
     * does not start an activity.
     */
    private boolean mInitialNavigationItemSelect = true;
    
    public MainNavigation(SherlockFragmentActivity hostActivity, int selectedPosition) {
        mHostActivity = hostActivity;
        mSelectedNavigationPosition = selectedPosition;
    }
    
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        if(mInitialNavigationItemSelect) {
            mInitialNavigationItemSelect = false;
        } else if(itemPosition != mSelectedNavigationPosition){
            // Tournament mode: each branch only sets the target class, and the shared extras are
            // added after the chain.
            if(mTournamentName != null) {
                Intent intent = new Intent();
                if (itemPosition == MENU_POSITION_TOURNAMENT_TEAMS) { 
                    intent.setClass(mHostActivity, TeamsActivity.class);
                } else if (itemPosition == MENU_POSITION_TOURNAMENT_STANDINGS) {
                    intent.setClass(mHostActivity, StandingsActivity.class); 
                } else if (itemPosition == MENU_POSITION_TOURNAMENT_NEWS) {
                    intent.setClass(mHostActivity, PrivaniaActivity.getActivityInstance(2));
                    intent.putExtra("news_type", 3);
                    intent.putExtra("news_type_id", mPrivaniaTournamentId);
                } else {
                    if (itemPosition == MENU_POSITION_TOURNAMENT_PLAYERS) {
                        ((PrivaniaActivity)mHostActivity).showToast("PLAYERS", Toast.LENGTH_SHORT); 
                    }
                    return true;
                }
    
                // Teams, standings and news all receive the tournament id and name, so the next
                // screen can stay in tournament mode.
                intent.putExtra("sp_tid", mPrivaniaTournamentId);
                intent.putExtra("tournament_name", mTournamentName);
                mHostActivity.startActivity(intent); 
            } else {
                // User mode: position 0 matches no branch and starts nothing.
                if (itemPosition == MENU_POSITION_MYTOURNAMENTS) { 
                    Intent intent = new Intent();
                    intent.setClass(mHostActivity, TournamentsActivity.class); 
                    mHostActivity.startActivity(intent);
                } else if (itemPosition == MENU_POSITION_MYTEAMS) {
                    Intent intent = new Intent();
                    intent.setClass(mHostActivity, TeamsActivity.class); 
                    mHostActivity.startActivity(intent); 
                } else if (itemPosition == MENU_POSITION_MYNEWS) {
                    Intent intent = new Intent();
                    intent.setClass(mHostActivity, PrivaniaActivity.getActivityInstance(2)); 
                    mHostActivity.startActivity(intent);
                }
            }
        }
        
        // Always reports the event as handled, whether or not an activity was started.
        return true; 
    }

    /**
     * Must run before setupNavigationList; a non-null name switches both the list contents and the
     * handling of selections.
     */
    public final void setTournament(String tournamentName, int privaniaTournamentId) {
        mTournamentName = tournamentName;
        mPrivaniaTournamentId = privaniaTournamentId;
    }

    public void setupNavigationList() {
        ActionBar actionBar = mHostActivity.getSupportActionBar(); 
        // The themed context makes the spinner rows use the action bar's theme rather than the
        // activity's.
        Context context = actionBar.getThemedContext();

        ArrayAdapter<CharSequence> list;
        // The tournament list starts with the tournament's own name, so the closed spinner shows
        // that name while position 0 stays selected.
        if (mTournamentName != null) {
            Resources r = mHostActivity.getResources();
            List<CharSequence> objects = new ArrayList<CharSequence>();
            list = new ArrayAdapter<CharSequence>(context, R.layout.sherlock_spinner_item, objects);
            list.add(mTournamentName);
            list.add(r.getString(R.string.default_label_teams)); 
            list.add(r.getString(R.string.game_standings));
            list.add(r.getString(R.string.label_news));
        } else {
            list = ArrayAdapter.createFromResource(context, R.array.user_events_menu,
                    R.layout.sherlock_spinner_item);
        }
        
        // The closed spinner uses sherlock_spinner_item, while the open drop-down rows use this
        // layout.
        list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        // Hides the title so the list takes its place, and switches to list mode before the
        // adapter is attached.
        actionBar.setDisplayShowTitleEnabled(false); 
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(list, this);
        
        if (mSelectedNavigationPosition >= 0) {
            actionBar.setSelectedNavigationItem(mSelectedNavigationPosition);
        }
    }
    

}
