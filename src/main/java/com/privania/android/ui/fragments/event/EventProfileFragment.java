/*
 * Shows one event's profile: tournament, venue, referee, attendance, live and commentary states,
 * follow buttons for the event, its tournament and both teams, and a countdown to the start.
 * Fields are first filled from stored keys in onCreate and replaced from the event cursor in
 * onCursorReady. Both bindViews and onCursorReady push the fields to the screen through
 * updateViews. A one-second Timer is started from onCursorReady and whenever the fragment becomes
 * visible, and it is stopped when the fragment is hidden or destroyed, or when updateCountdown
 * finds no start time. The follow click listeners call back into startTask or into the two
 * max-limit dialogs.
 */
package com.privania.android.ui.fragments.event;

import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.db.events.MatchEventsProjection;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.dialogs.DialogHelper;
import com.privania.android.ui.dialogs.builder.ThemeStyle;
import com.privania.android.ui.fragments.BaseDetailFragment;
import com.privania.android.ui.views.buttons.EventFollowButton;
import com.privania.android.ui.views.buttons.TeamFollowButton;
import com.privania.android.ui.views.buttons.TournamentFollowButton;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;
import com.privania.android.utils.SettingsStore;

import java.util.Timer;

public class EventProfileFragment extends BaseDetailFragment {
	private int eventId = 0;
	private int startTimestamp = 0;
	private int tournamentId = -1;
	private String tournamentName = null;
	
	private String venueName = null;
	private String refereeName = null;
	/**
	 * Holds -1 until known; updateViews shows the placeholder for any count of 0 or less.
	 */
	private int spectatorCount = -1;
	
	private int liveState = -1;
	private int liveStatsState = -1;
	
	private int homeTeamId = -1;
	private int visitorTeamId = -1;
	
	private String homeTeamName = null;
	private String visitorTeamName = null;
	
	/**
	 * A negative follow state means unknown, and updateViews disables the matching button; 1 means
	 * followed and 0 means not followed.
	 */
	private int eventFollowState = -1;
	private int tournamentFollowState = -1;
	
	private int homeTeamFollowState = -1;
	private int visitorTeamFollowState = -1;
	
	/**
	 * Non-null only while a countdown timer is scheduled; startTimer and stopTimer are
	 * synchronized on the fragment, so they never create two timers at once.
	 */
	private Timer refreshTimer;
	
	
	@Override
	public boolean isScrollable() {
		return getActivity() instanceof EventActivityPhone;
	}	

	@Override
	protected View createContent() {
		return getActivity().getLayoutInflater().inflate(R.layout.event_profile_fragment, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	

		super.onCreate(savedInstanceState);
        // The keys match onSaveInstanceState; strings default to empty, which updateViews turns
        // into the placeholder text.
        eventId = getIntPref("eid", 0);
        startTimestamp = getIntPref("start_ts", 0);

        tournamentId = getIntPref("sp_tid", -1);
        tournamentName = getStringPref("tournament_name", "");

        venueName = getStringPref("prop_venue_name", "");
        refereeName = getStringPref("prop_referee_name", "");
        spectatorCount = getIntPref("prop_spectators", -1);
        liveStatsState = getIntPref("prop_livestats", -1);
        liveState = getIntPref("prop_live", -1);
        
        homeTeamId = getIntPref("pid_1", -1);
        homeTeamName = getStringPref("t1_p_name",  "");

        visitorTeamId = getIntPref("pid_2", -1);
        visitorTeamName = getStringPref("t2_p_name", "");

        eventFollowState = getIntPref("e_follow", -1);
        tournamentFollowState = getIntPref("to_follow", -1);

        homeTeamFollowState = getIntPref("t1_follow", -1);
        visitorTeamFollowState = getIntPref("t2_follow", -1);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the timer so its task stops running once the fragment is destroyed.
		stopTimer();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

        outState.putInt("eid", eventId);
        outState.putInt("start_ts", startTimestamp);

        outState.putInt("sp_tid", tournamentId);
        outState.putString("tournament_name", tournamentName);

        outState.putString("prop_venue_name", venueName);
        outState.putString("prop_referee_name", refereeName);
        outState.putInt("prop_spectators", spectatorCount);
        outState.putInt("prop_livestats", liveStatsState);
        outState.putInt("prop_live", liveState);

        outState.putInt("pid_1", homeTeamId);
        outState.putString("t1_p_name", homeTeamName);

        outState.putInt("pid_2", visitorTeamId);
        outState.putString("t2_p_name", visitorTeamName);

        outState.putInt("to_follow", tournamentFollowState);
        outState.putInt("e_follow", eventFollowState);

        outState.putInt("t1_follow", homeTeamFollowState);
        outState.putInt("t2_follow", visitorTeamFollowState);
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
	protected String getAnalyticsLabel() {
		return "Event profile";
	}

	@Override
    protected int getLoaderId() {
		// A fixed id, unlike the list fragments, which fold event and team into theirs.
		return 350000000;
	}

	@Override
    protected Uri getDataUri() {
		return MatchEventsContract.eventUriById(String.valueOf(eventId));
	}

	@Override
    protected String getJsonArrayKey() {
		return null;
	}

	@Override
	public void onCursorReady(Cursor cursor) {
		 super.onCursorReady(cursor);
		 
		 Resources resources;
		 // getActivity() is null once the fragment is detached; the exception that follows falls
		 // back to the application's resources.
		 try {
			 resources = getActivity().getResources();
		 } catch (Exception ex) {
			 resources = Privania.getAppContext().getResources(); 
		 }
		 
		 //we retrieve only the data needed for profile view
		 startTimestamp = cursor.getInt(10);;
		 
		 // Every column position here indexes MatchEventsProjection.eventProjection, the
		 // projection onCreateLoader uses, so reordering that projection changes what each read
		 // returns.
		 tournamentId = cursor.getInt(2);
		 tournamentName = cursor.getString(4);
		 
		 venueName = cursor.getString(26);
		 refereeName = cursor.getString(28);
		 spectatorCount = cursor.getInt(31);
		 
		 liveStatsState = cursor.getInt(36);
		 liveState = cursor.getInt(23);
		 
		 homeTeamId = cursor.getInt(11);
		 // Passes columns 40 and 38, with the default home name as the last argument.
		 homeTeamName = AppUtils.getFirstNonEmptyString(cursor, 40, 38,  resources!=null ? 
				 resources.getString(R.string.team_home_name_default) : "");

		 visitorTeamId = cursor.getInt(14);
		 visitorTeamName = AppUtils.getFirstNonEmptyString(cursor, 46, 44,  resources!=null ? 
				 resources.getString(R.string.team_visitor_name_default) : "");
		 
		 tournamentFollowState = cursor.getInt(51);

		 homeTeamFollowState = cursor.getInt(52);
		 visitorTeamFollowState = cursor.getInt(53);
		 
		 eventFollowState = cursor.getInt(54);
		 
		 // Views are refreshed first; startTimer does nothing if a timer is already running or no
		 // activity is attached.
		 updateViews();
		 startTimer();
	};

    @Override
    protected void bindViews() {
        super.bindViews();
        // Fills the views from the current fields, which until the cursor arrives still hold the
        // values read in onCreate.
        updateViews();
    }

	private void updateViews() {
		 View view = getView();
		 
		 // When the view is not created yet or is already gone, every update is skipped.
		 if (view != null) {
	    	 ( (TextView) view.findViewById(R.id.tournament_name)).
	    	 	setText(textOrPlaceholder(tournamentName));
	    	 ( (TextView) view.findViewById(R.id.venue_name)).setText(textOrPlaceholder(venueName));
	    	 ( (TextView) view.findViewById(R.id.referee_name)).setText(textOrPlaceholder(refereeName));
	    	 
	    	 String spectatorCountStr = "";
	    	 // Zero or negative counts, including the -1 default, become an empty string and so
	    	 // show the placeholder.
	    	 if (spectatorCount >0)
	    		 spectatorCountStr = String.valueOf(spectatorCount);
	    	 ((TextView) view.findViewById(R.id.attendance_value)).
	    	 	setText(textOrPlaceholder(spectatorCountStr));
	    	 
	    	 Resources resources = null;
	    	 // getActivity() may be null here; the resulting exception is caught and the
	    	 // application context's resources are used instead.
	    	 try {
	    		 resources =  getActivity().getResources();
	    	 } catch (Exception ex) {
	    		 resources = null;
	    	 }
	    	 
	    	 if (resources==null) 
	    		 resources = Privania.getAppContext().getResources();
	    	 
	    	 ((TextView) view.findViewById(R.id.commentary_value)).
    	 	 		setText(textOrPlaceholder(MatchEventsContract.statusLabel(resources, liveStatsState)));
	    	 
	    	 ((TextView) view.findViewById(R.id.live_value)).
    	 	 		setText(textOrPlaceholder(MatchEventsContract.resultLabel(resources, liveState)));
	    	
	    	 ((TextView) view.findViewById(R.id.follow_tournament)).setText(textOrPlaceholder(tournamentName));
	    	 ((TextView) view.findViewById(R.id.follow_team_1)).setText(textOrPlaceholder(homeTeamName));
	    	 ((TextView) view.findViewById(R.id.follow_team_2)).setText(textOrPlaceholder(visitorTeamName));
	    	 
    		 EventFollowButton eventFollowButton = (EventFollowButton) 
    				 view.findViewById(R.id.event_follow_button);
    		 TournamentFollowButton tournamentFollowButton = (TournamentFollowButton) 
    				 view.findViewById(R.id.tournament_follow_button);

    		 TeamFollowButton team1FollowButton = (TeamFollowButton) 
    				 view.findViewById(R.id.team_1_follow_button);
    		 TeamFollowButton team2FollowButton = (TeamFollowButton) 
    				 view.findViewById(R.id.team_2_follow_button);

    		 // Following the event is offered only when its state is known: 1 checks the button
    		 // and 0 leaves it unchecked.
    		 if (eventFollowState>=0) {
    			 eventFollowButton.setEnabled(true);
    			 eventFollowButton.setChecked(eventFollowState==1);
    			 eventFollowButton.setEid(eventId);
    			 
    			 eventFollowButton.setOnClickListener(new EventFollowClickListener(this));
    		 } else {
    			 eventFollowButton.setEnabled(false);
    		 }
    		 
    		 //update states
    		 if (tournamentFollowState>=0 && tournamentId>0) {
    			 // The stored setting defaults to "0" when absent.
    			 String tournamentMax =  SettingsStore.
 	    					getStringOrDefault(getActivity(), "ufto_max", "0");
    			 
    			 tournamentFollowButton.setEnabled(true);
    			 tournamentFollowButton.setChecked(tournamentFollowState == 1);
    			 // When the setting is "1" and the tournament is not followed, the button gets id
    			 // 0; e.g. tournamentId 17 with state 0 gives 0, while state 1 keeps 17.
    			 boolean maxActive = "1".equals(tournamentMax) && tournamentFollowState == 0;
    			 tournamentFollowButton.setTournamentId(maxActive ? 0 : tournamentId);
    			 
    			 tournamentFollowButton.setOnClickListener(new TournamentFollowClickListener(this, tournamentFollowButton));
    		 } else {
    			 tournamentFollowButton.setEnabled(false);
    		 }
    		 
    		 // Read once and shared by both team buttons.
    		 String teamMax =  SettingsStore.
 	    					getStringOrDefault(getActivity(), "ufte_max", "0");
    		 
			 if (homeTeamFollowState>=0 && homeTeamId>0) {
				 team1FollowButton.setEnabled(true);
				 team1FollowButton.setChecked(homeTeamFollowState==1);
				 // Same rule as the tournament: home team 5, state 0 and setting "1" give pid 0,
				 // while state 1 keeps 5.
				 boolean maxActive = "1".equals(teamMax) && homeTeamFollowState == 0;
				 team1FollowButton.setPid(maxActive ? 0 : homeTeamId);
				 
				 team1FollowButton.setOnClickListener(new TeamFollowClickListener(this, team1FollowButton));
			 } else {
				 team1FollowButton.setEnabled(false);
			 }

			 if (visitorTeamFollowState>=0 && visitorTeamId>0) {
				 team2FollowButton.setEnabled(true);
				 team2FollowButton.setChecked(visitorTeamFollowState==1);
	    		 boolean maxActive = "1".equals(teamMax) && visitorTeamFollowState == 0;
				 team2FollowButton.setPid(maxActive ? 0 : visitorTeamId);
				 
				 // The visitor button uses TeamFollowClickListener2, not the class used for the
				 // home team.
				 team2FollowButton.setOnClickListener(new TeamFollowClickListener2(this, team2FollowButton));
			 } else {
				 team2FollowButton.setEnabled(false);
			 }
 
		 }

	}
	
	/**
	 * Called by TeamFollowClickListener when its button reports that following is not allowed;
	 * shows a cancellable dialog styled for night or day mode, with a single Ok button.
	 */
	final void showMaxTeamsDialog() {
		
		DialogHelper.builder(getActivity()).setTitleRes(
				R.string.label_more_teams).setMessageRes(
				R.string.max_team_exceeded).setButton(-1,
				"Ok", new DismissDialogListener(this)).setCancelable(
				true).setTouchOutside(true).setStyle(
				ThemeHelper.isNightMode(getActivity()) ? 
					ThemeStyle.MATERIAL_DARK : ThemeStyle.MATERIAL_LIGHT).show(
					getActivity().getSupportFragmentManager());
	}

	/**
	 * The tournament counterpart, called by TournamentFollowClickListener; only the title, the
	 * message and the dismiss listener differ.
	 */
	final void showMaxTournamentsDialog() {
		DialogHelper.builder(getActivity()).setTitleRes(
				R.string.label_more_tournaments).setMessageRes(
				R.string.max_tournament_exceeded).setButton(-1,
				"Ok", new DismissAlertListener(this)).setCancelable(
				true).setTouchOutside(true).setStyle(
				ThemeHelper.isNightMode(getActivity()) ? 
					ThemeStyle.MATERIAL_DARK : ThemeStyle.MATERIAL_LIGHT).show(
					getActivity().getSupportFragmentManager());
	}
	
	/**
	 * Returns text unchanged unless it is null or empty, in which case the no-data string is
	 * returned; if getting resources throws, the exception is swallowed and the original text is
	 * returned.
	 */
	private String textOrPlaceholder(String text) {
		String textOrPlaceholder = text;
		try {
			Resources resources =  null;
			if (getActivity()!=null) {
				resources =  getActivity().getResources();
			}
			if (resources == null) {
				resources = Privania.getAppContext().getResources();
			}
		
			if (TextUtils.isEmpty(text))
				textOrPlaceholder = resources.getString(R.string.nodata_noinfo);
		} catch (Exception ex) {};
		
		return textOrPlaceholder;
	}

    /**
     * Writes the time left until startTimestamp as days, hours, minutes and seconds; a start of 0
     * or less stops the timer, and a start already past shows all zeros.
     */
    final void updateCountdown() {
		if (startTimestamp<=0) {
			stopTimer();
			return;
		}
		View view = getView();
		
		// 1000l makes the multiplication long, so converting the int seconds timestamp to
		// milliseconds cannot overflow int.
		long different = startTimestamp*1000l - System.currentTimeMillis();

	    if (different<0) different = 0;
	    
		long secondsInMilli = 1000;
	    long minutesInMilli = secondsInMilli * 60;
	    long hoursInMilli = minutesInMilli * 60;
	    long daysInMilli = hoursInMilli * 24;
	
	    // E.g. 90061000 ms left gives 1 day with 3661000 remaining, then 1 hour with 61000
	    // remaining, then 1 minute and 1 second.
	    long elapsedDays = different / daysInMilli;
	    different = different % daysInMilli;
	
	    long elapsedHours = different / hoursInMilli;
	    different = different % hoursInMilli;
	
	    long elapsedMinutes = different / minutesInMilli;
	    different = different % minutesInMilli;
	
	    long elapsedSeconds = different / secondsInMilli;
	    
	    if (view != null) {
	    	((TextView) view.findViewById(R.id.days_value)).setText(String.valueOf(elapsedDays));
	    	((TextView) view.findViewById(R.id.hours_value)).setText(String.valueOf(elapsedHours));
	    	((TextView) view.findViewById(R.id.minutes_value)).setText(String.valueOf(elapsedMinutes));
	    	((TextView) view.findViewById(R.id.seconds_value)).setText(String.valueOf(elapsedSeconds));

	    }
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {	
		CursorLoader loader = new CursorLoader(getActivity(), getDataUri(),
				MatchEventsProjection.eventProjection, getSelection(), getSelectionArgs(), null);
		// A single-event query with no sort order; updates come at most every 500 ms.
		loader.setUpdateThrottle(500);
		
		return loader;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The countdown runs only while the fragment is visible to the user.
		if (isVisibleToUser) {
			startTimer();
		} else {
			stopTimer();
		}
	}

	private synchronized void startTimer() {
		FragmentActivity activity = getActivity();
		// Only one timer exists at a time, and none is made without an activity; the first tick
		// runs immediately, then one every 1000 ms.
		if (refreshTimer == null && activity!=null) {
			refreshTimer = new Timer();
			refreshTimer.scheduleAtFixedRate(new RefreshTimerTask2(this, activity), 0, 1000);
		}
	}

	private synchronized void stopTimer() {
		if (refreshTimer != null) {
			// A cancelled Timer cannot schedule new tasks, so the field is cleared to let
			// startTimer create a fresh one.
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

}
