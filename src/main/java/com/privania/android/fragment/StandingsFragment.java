/*
 * Shows the standings table of one tournament stage, filtered by two integers (filter and last),
 * from the local database, and refreshes it from the web. onCreate reads the stage id and filters
 * from saved state or arguments. If the stage id is valid, onActivityCreated starts a
 * CursorLoader. onLoadFinished renders the rows with DefaultStandings, then lazily creates and
 * runs an ApiLoader. The ApiLoader is obtained from or registered in the application-wide
 * ApiLoaderManager under a resource id built from the stage and filters. Status callbacks from
 * that loader update the shared LoadingHelper, which decides whether the progress container or the
 * standings container is shown. reload switches the filters and restarts both loads.
 */
package com.privania.android.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.ApiLoaderListener;
import com.privania.android.api.entities.TournamentStandings;
import com.privania.android.api.network.Request;
import com.privania.android.util.LoadingHelper;
import com.privania.android.view.helpers.ViewHelperAbstract;
import com.privania.android.view.helpers.standings.DefaultStandings;

import java.util.HashMap;
import java.util.Map;

public class StandingsFragment extends SherlockFragment implements ApiLoaderListener, LoaderManager.LoaderCallbacks<Cursor> {
    protected ApiLoader mApiLoader;
    
    protected final LoadingHelper mLoading = new LoadingHelper();
    private View mFragmentRootView;
    protected Activity mHostActivity;
    
    /**
     * A value of 0 means no filter for the web request and the URL, but the database query still
     * matches rows on filter=0.
     */
    private int mFilter = 0;
    private int mLast = 0;
    /**
     * -1 means no stage was supplied; onActivityCreated then shows the empty view and never starts
     * a load.
     */
    protected int mTournamentStageId = -1;
    
    @Override
    public void onApiLoaderStatusChange(ApiLoader apiLoader, Status status) {
        // Status 4 marks the web load as running; any other status records whether the web result
        // changed the database.
        if (status == Status.LOADING) {
            mLoading.setStatus(4);
        } else {
            mLoading.setWebFinished(apiLoader.isDatabaseModified());
        }
        
        updateLoadingIndicators();
        
        if (status == Status.ERROR) {
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Values are passed as strings for the selection placeholders; for example, mFilter 2 and
        // mLast 5 give {"2","5"}.
        String[] args2 = {String.valueOf(mFilter), String.valueOf(mLast)};
        final CursorLoader cursorLoader = new CursorLoader(mHostActivity,
                TournamentStandings.buildUri(mTournamentStageId, false),
                TournamentStandings.TournamentStandingsQuery.PROJECTION,
                "filter=? AND last=?", 
                args2, 
                "points DESC, GD DESC");

        cursorLoader.setUpdateThrottle(2000);
        
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null && data.getCount() > 0) {
            final ViewHelperAbstract standingViewHelper = new DefaultStandings(mHostActivity);
            // The whole table is rebuilt into the content container from the cursor on each
            // delivery.
            standingViewHelper.generateContentView(data, (ViewGroup) mFragmentRootView.findViewById(R.id.standings_content_container));
            showEmptyContent(false);
        } else {
            showEmptyContent(true);
        }
        
        mLoading.setDatabaseFinished((data != null && data.getCount() > 0) ? true : false);

        // The first database result triggers the web refresh. createApiLoader is called only here,
        // so mApiLoader exists only after a cursor has been delivered.
        if(!mLoading.isWebStarted()) {
            if(mApiLoader == null) {
                createApiLoader();
            }
            
            mApiLoader.execute();
        }
        
        updateLoadingIndicators();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> data) {

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Saved state takes precedence over the arguments; both use the same keys that
        // onSaveInstanceState writes.
        final Bundle arguments = (savedInstanceState != null ? savedInstanceState : getArguments());

        if (arguments != null) {
            mTournamentStageId = arguments.getInt("tournament_stageFK", -1);
            
            mFilter = arguments.getInt("filter", 0);
            mLast = arguments.getInt("last", 0);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        mHostActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentRootView = inflater.inflate(R.layout.tournament_standings_fragment, container, false);
        
        // Return the fragment root view
        return mFragmentRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Check if we have standing that we can load
        if (mTournamentStageId < 0) {
            showEmptyContent(true);
            setListShown(true);
        }
        else {
            mLoading.setStatus(1);
            updateLoadingIndicators();
            
            // initLoader with id 0 reuses an existing loader across configuration changes.
            getLoaderManager().initLoader(0, null, this);
        }
    }
    
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("tournament_stageFK", mTournamentStageId);
        
        outState.putInt("filter", mFilter);
        outState.putInt("last", mLast);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        
        mHostActivity = null;
    }
    
    @Override
    public void onDestroy() {
        // The ApiLoader lives in the application-wide manager and can outlive this fragment, so
        // the listener is removed here to stop callbacks into a destroyed fragment.
        if(mApiLoader != null) {
            mApiLoader.removeListener(this);
            mApiLoader = null;
        }
        
        super.onDestroy();
    }
    
    public final void reload(int filter, int last) {
        // Ignore if the filter has already been set.
        if(mFilter == filter && mLast == last)
            return;
        
        mFilter = filter;
        mLast = last;
        
        // Reload data
        if(mApiLoader != null) {
            // The old ApiLoader belongs to the old filter's resource id; dropping it makes the
            // next onLoadFinished create or fetch one for the new filter.
            mApiLoader.removeListener(this);
            mApiLoader = null;
        }
        
        mLoading.resetStatus();
        mLoading.setStatus(1);
        updateLoadingIndicators();
        
        // initLoader alone would return the existing loader with the old selection arguments;
        // destroying it first forces onCreateLoader to run with the new mFilter and mLast.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().initLoader(0, null, this);
    }
    
    private void createApiLoader() {
        // Standings web loader.
        if (mApiLoader == null) {
            // The id is the stage's web URI plus any active filters, for example
            // "<uri>/filter/2/last/5". Fragments showing the same stage and filters therefore
            // share one ApiLoader.
            String resourceId = TournamentStandings.buildUri(mTournamentStageId, true).toString();
            
            if (mFilter > 0)
                resourceId += ("/filter/"+mFilter);
            
            if (mLast > 0)
                resourceId += ("/last/"+mLast);
            
            mApiLoader = Application.getApiLoaderManager().getApiLoader(resourceId);

            if (mApiLoader == null) {
                // Only when the manager has no loader for this id is a new one built, given its
                // request and registered.
                mApiLoader = new ApiLoader(mHostActivity.getContentResolver(), this);
                mApiLoader.setId(resourceId);

                // Request      
                final Map<String, String> params = new HashMap<String, String>();
                
                if (mFilter > 0)
                    params.put("filter", TournamentStandings.getFilterString(mFilter));
                
                if (mLast > 0)
                    params.put("last", TournamentStandings.getLastString(mLast));

                
                final Request apiReq = new Request(
                        TournamentStandings.buildUri(mTournamentStageId, true),
                        TournamentStandings.getInstance(), params);
                
                // Passes 3600 as the request's max age.
                apiReq.setMaxAge(3600);
                
                mApiLoader.setRequest(apiReq);

                Application.getApiLoaderManager().addApiLoader(mApiLoader);
            }

            // Attach listener
            mApiLoader.addListener(this);
        }
    }

    /**
     * For example, mFilter 0 and mLast 3 give "/tournament/standings/last/" followed by
     * getLastString(3).
     */
    private final String getAnalyticsTrackerId() {
        String id = "/tournament/standings";

        if (mFilter != 0) {
            id += ("/filter/" + TournamentStandings.getFilterString(mFilter));
        }

        if (mLast != 0) {
            id += ("/last/" + TournamentStandings.getLastString(mLast));
        }
        return id;
    }
    
    private final void updateLoadingIndicators() {
        if (mLoading.isListViewLoading()) {
            setListShown(false);
        } else {
            setListShown(true);
        }
    }
    
    /**
     * Toggles between the progress container and the standings container; it does not affect the
     * empty and content containers inside.
     */
    protected void setListShown(boolean shown) {
        if(shown) {
            mFragmentRootView.findViewById(R.id.standingsProgressContainer).setVisibility(View.GONE);
            mFragmentRootView.findViewById(R.id.standingsContainer).setVisibility(View.VISIBLE);
        } else {
            mFragmentRootView.findViewById(R.id.standingsProgressContainer).setVisibility(View.VISIBLE);
            mFragmentRootView.findViewById(R.id.standingsContainer).setVisibility(View.GONE);
        }
    }
    
    /**
     * Switches between the empty message and the rendered table; this is separate from the
     * progress toggling in setListShown.
     */
    private void showEmptyContent(boolean show) {
        if (show) {
            mFragmentRootView.findViewById(R.id.standings_empty_container).setVisibility(View.VISIBLE);
            mFragmentRootView.findViewById(R.id.standings_content_container).setVisibility(View.GONE);
        } else {
            mFragmentRootView.findViewById(R.id.standings_content_container).setVisibility(View.VISIBLE);
            mFragmentRootView.findViewById(R.id.standings_empty_container).setVisibility(View.GONE);
        }
    }
}
