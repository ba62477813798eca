/*
 * Phone variant of the events-by-date list: picking an event opens EventActivity with that event's
 * data, and the tournaments action opens TournamentsActivity. In dual-pane layouts it hands off at
 * once to the tablet variant, passing the tournament id and name along.
 */
package com.privania.android.ui.phone;

import android.content.Intent;
import android.os.Bundle;

import com.privania.android.Application;
import com.privania.android.ui.EventsBaseByDateActivity;
import com.privania.android.ui.TournamentsActivity;

public class EventsByDateActivity extends EventsBaseByDateActivity {
     
    @Override
    public void onEventSelected(Bundle eventsData, boolean autoselect) {
        // Automatic selections are ignored so that only a user's tap opens the event screen.
        if(!autoselect) {
            Intent intent = new Intent();
            intent.setClass(this, EventActivity.class); 
            intent.putExtras(eventsData); 
            startActivity(intent);
        }
    }
    
    @Override
    protected void showUserTournaments() {
        Intent intent = new Intent(); 
        intent.setClass(this, TournamentsActivity.class);
        startActivity(intent); 
    }
    
    @Override
    protected String getAdsTrackingId() {
        // A positive tournament id means a single tournament's events are shown.
        return (mPrivaniaTournamentId > 0) ? "events_tournament" : "events_user";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes and relaunches the tablet screen with the same tournament, which the superclass
        // has already read.
        if(isDualPane()) {
            finish();
            Intent intent = new Intent(Application.getAppContext(), com.privania.android.ui.tablet.EventsByDateActivity.class);
            intent.putExtra("sp_tid", mPrivaniaTournamentId);
            intent.putExtra("tournament_name", mTournamentName);
            startActivity(intent);
        }
    }

}
