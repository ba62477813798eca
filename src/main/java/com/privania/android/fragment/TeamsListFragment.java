/*
 * Lists teams from one of three sources: the signed-in user's teams, a tournament's participants,
 * or the results of a search query. The source is chosen in onCreate from saved state or
 * arguments. onCreate also gets a shared ApiLoader from the application-wide manager by resource
 * URI, or builds and registers one, and listens to it. onActivityCreated sets the empty text and
 * adapter and starts a CursorLoader. onLoadFinished swaps in the cursor and then runs the web load
 * if none has started. ApiLoader status callbacks drive the progress display and show
 * user-friendly errors as toasts. reloadFragment forces a network refresh when the host reports a
 * connection.
 */
package com.privania.android.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.CustomSherlockListFragment;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.PrivaniaException;
import com.privania.android.PrivaniaSession;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.ApiLoaderListener;
import com.privania.android.api.entities.Participants;
import com.privania.android.api.entities.SearchParticipants;
import com.privania.android.api.entities.TournamentParticipants;
import com.privania.android.api.entities.UserParticipants;
import com.privania.android.api.network.Request;
import com.privania.android.ui.PrivaniaActivity;
import com.privania.android.ui.TeamsActivity;
import com.privania.android.util.LoadingHelper;
import com.privania.android.view.CursorAdapterTeams;

public class TeamsListFragment extends CustomSherlockListFragment implements 
        ApiLoaderListener, LoaderManager.LoaderCallbacks<Cursor>, IReloadFramgentData {

    /**
     * Key for the search string in both the arguments and the saved state.
     */
    public static final String QUERY = "query";
    
    public static final int LIST_TYPE_USER = 1;
    public static final int LIST_TYPE_TOURNAMENT = 2;
    public static final int LIST_TYPE_SEARCH = 3;
    
    private ApiLoader mApiLoader;
    private int mPrivaniaTournamentId = -1;
    /**
     * Stays USER unless onCreate finds a positive tournament id or a query.
     */
    private int mListType = LIST_TYPE_USER;
    private String mQuery = null;

    private SimpleCursorAdapter mCursorAdapter;
    private Activity mHostActivity;
    
    private final LoadingHelper mLoading = new LoadingHelper();
    
    @Override
    public void onApiLoaderStatusChange(ApiLoader apiLoader, Status status) {
        if (status == Status.LOADING) {
            mLoading.setStatus(4);
        } else {
            mLoading.setWebFinished(apiLoader.isDatabaseModified());
        }

        updateLoadingIndicators();

        if (status == Status.ERROR) {
            final Exception e = apiLoader.getException();
            if (e instanceof PrivaniaException) {
                if (((PrivaniaException)e).isUserFriendlyMessage() && mHostActivity != null) {
                    Toast.makeText(mHostActivity, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader;
        
        // All three sources share one projection and a case-insensitive name sort. Any unknown
        // list type falls through to the user's own teams.
        switch(mListType) {
            case LIST_TYPE_TOURNAMENT:
                cursorLoader = new CursorLoader(mHostActivity, 
                        TournamentParticipants.buildUri(mPrivaniaTournamentId, false), 
                        UserParticipants.UserParticipantsQuery.PROJECTION, 
                        null, 
                        null, 
                        "p_name COLLATE NOCASE ASC");
                break;
            case LIST_TYPE_SEARCH:
                cursorLoader = new CursorLoader(mHostActivity, 
                        SearchParticipants.buildUri(mQuery, false), 
                        UserParticipants.UserParticipantsQuery.PROJECTION, 
                        null, 
                        null, 
                        "p_name COLLATE NOCASE ASC");
                break;
            case LIST_TYPE_USER:
            default:
                // Privania User Id
                final String uid = String.valueOf(PrivaniaSession.getInstance().getUserId());

                cursorLoader = new CursorLoader(mHostActivity, 
                        UserParticipants.buildTeamsUri(uid, false),
                        UserParticipants.UserParticipantsQuery.PROJECTION,
                        null, 
                        null, 
                        "p_name COLLATE NOCASE ASC");
                break;
        }

        cursorLoader.setUpdateThrottle(2000);
        
        return cursorLoader;
    }

    @Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(mCursorAdapter != null) {
            ContentResolver contentResolver = getActivity().getContentResolver();
            
            switch(mListType) {
                case LIST_TYPE_TOURNAMENT:
                    // The notification URI is set to each type's base CONTENT_URI, which is not
                    // the per-tournament or per-query URI that was queried. Any change under that
                    // base URI reloads this cursor.
                    data.setNotificationUri(contentResolver, TournamentParticipants.CONTENT_URI);
                    break;
                case LIST_TYPE_SEARCH:
                    data.setNotificationUri(contentResolver, SearchParticipants.CONTENT_URI);
                    break;
                case LIST_TYPE_USER:
                default:
                    // Privania User Id
                    final String uid = String.valueOf(PrivaniaSession.getInstance().getUserId());
                    
                    data.setNotificationUri(contentResolver, UserParticipants.buildTeamsUri(uid ,false));
                    
                    break;
            }
            
            // swapCursor does not close the old cursor; the loader owns and closes it.
            mCursorAdapter.swapCursor(data);
        }

        // Only a non-empty cursor counts as a database result; null and zero rows both pass false.
        mLoading.setDatabaseFinished((data != null && data.getCount() > 0) ? true : false);
        updateLoadingIndicators();
        
        // Start the web load if it hasn't been started yet.
        if (!mLoading.isWebStarted()) {
        	// mApiLoader is set in onCreate and cleared only in onDestroy, so it exists for the
        	// whole time the loader can deliver.
        	mApiLoader.execute();
        }
    }

    @Override
	public void onLoaderReset(Loader<Cursor> loader) {
        if(mCursorAdapter != null)
            mCursorAdapter.swapCursor(null);
    }
    
	@Override
	public void reloadFragment() {
		// Requires the host to be a TeamsActivity. The reload is skipped when
		// isNetworkConnected(true) reports no connection.
		if (mApiLoader != null && 
				((TeamsActivity)mHostActivity).isNetworkConnected(true)) {
			mApiLoader.forceReload();
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        
        ListView lv = (ListView)v.findViewById(android.R.id.list);
        lv.setSelector(((PrivaniaActivity)mHostActivity).getThemeHelper().getSelectableBackgroundResourceId());
        
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        mHostActivity = activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The user id is read once here and used to build both the user resource id and its
        // request.
        final int myId = PrivaniaSession.getInstance().getUserId();
        
        final Bundle arguments = (savedInstanceState != null ? savedInstanceState : getArguments());
        
        if (arguments != null) {
            mPrivaniaTournamentId = arguments.getInt("sp_tid", -1);
            mQuery = arguments.getString(QUERY);
        }
        
        // A query overrides a tournament id. For example, sp_tid 12 with query "abc" gives SEARCH,
        // and sp_tid 0 or -1 with no query leaves USER.
        if (mPrivaniaTournamentId > 0)
            mListType = LIST_TYPE_TOURNAMENT;
        
        if (mQuery != null)
            mListType = LIST_TYPE_SEARCH;
        
        
        String resourceId;
        
        switch(mListType) {
            case LIST_TYPE_TOURNAMENT:
                resourceId = TournamentParticipants.buildUri(mPrivaniaTournamentId, true).toString(); 
            break;
            case LIST_TYPE_SEARCH:
                resourceId = SearchParticipants.buildUri(mQuery, true).toString();
                break;
            case LIST_TYPE_USER:
            default:
                resourceId = UserParticipants.buildTeamsUri(String.valueOf(myId), true).toString();
                break;
        }
        
        // Participants loader.
        mApiLoader = Application.getApiLoaderManager().getApiLoader(resourceId);
        
        // A loader already in the manager under this id is reused as it is, with its existing
        // request.
        if(mApiLoader == null) {
            mApiLoader = new ApiLoader(mHostActivity.getContentResolver(), this);
            mApiLoader.setId(resourceId);

            Request request;

            switch(mListType) {
                case LIST_TYPE_TOURNAMENT:
                    request = new Request(
                            TournamentParticipants.buildUri(mPrivaniaTournamentId, true),
                            TournamentParticipants.getInstance());
                    // Tournament and search requests get a max age of 86400; the user request sets
                    // none.
                    request.setMaxAge(86400);
                    break;
                case LIST_TYPE_SEARCH:
                    request = new Request(
                            SearchParticipants.buildUri(mQuery, true),
                            SearchParticipants.getInstance());
                    request.setMaxAge(86400);
                    break;
                case LIST_TYPE_USER:
                default:
                    // The user list is parsed with Participants.getInstance(), not a
                    // UserParticipants parser.
                    request = new Request(
                            UserParticipants.buildTeamsUri(String.valueOf(myId), true),
                            Participants.getInstance());
                    break;
            }

            mApiLoader.setRequest(request);
            Application.getApiLoaderManager().addApiLoader(mApiLoader);
        }
        
        // Attach listener
        mApiLoader.addListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each source gets its own empty text; an unknown type uses the generic text.
        if(mListType == LIST_TYPE_USER)
            setEmptyText(mHostActivity.getResources().getString(R.string.nodata_teams_favorites));
        else if(mListType == LIST_TYPE_TOURNAMENT)
            setEmptyText(mHostActivity.getResources().getString(R.string.nodata_unknown));
        else if(mListType == LIST_TYPE_SEARCH)
            setEmptyText(mHostActivity.getResources().getString(R.string.nodata_teams_search));
        else
            setEmptyText(mHostActivity.getResources().getString(R.string.nodata_unknown));
        
        // Twelve column names are passed with a single target view id. A flags value of 0 makes
        // the adapter register no content observer of its own, leaving reloads to the
        // CursorLoader.
        mCursorAdapter = new CursorAdapterTeams(
                mHostActivity, 
                R.layout.teams_list_item, 
                null, 
                new String[] {
                    "pid",
                    "p_name",
                    "o_name",
                    "s_name",
                    "c_name",
                    "gender",
                    "country_code",
                    "type",
                    "logo",
                    "img_16",
                    "img_32",
                    "img_70" 
                },
                new int[] {
	                R.id.team_name
                }, 0);
        
        setListAdapter(mCursorAdapter);

        ListView lv = getListView();
        lv.setSelector(((PrivaniaActivity)mHostActivity).getThemeHelper().getSelectableBackgroundResourceId());
        
        // The loading state is set before the loader starts, so the list stays hidden until the
        // first cursor or web status arrives.
        mLoading.setStatus(1);
        updateLoadingIndicators();
        
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // The list type itself is not saved; onCreate derives it again from these two values.
        outState.putInt("sp_tid", mPrivaniaTournamentId);
        outState.putString(QUERY, mQuery);

    }
    
    @Override
    public void onDestroy() {
        // The ApiLoader can outlive this fragment in the application-wide manager, so the listener
        // is removed here to stop callbacks into a destroyed fragment.
        if(mApiLoader != null) {
            mApiLoader.removeListener(this);
            mApiLoader = null;
        }
        
        super.onDestroy();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        
        mHostActivity = null;
    }

    private void updateLoadingIndicators() {  
        // The action-bar check has no effect; only the list visibility follows the loading state.
        if(mLoading.isActionBarLoading()) {
            // Do nothing
        }
        
        if (mLoading.isListViewLoading()) {
            setListShown(false);
        } else {
            setListShown(true);
        }
    }

	public final int getListType() {
		return mListType;
	}

	/**
	 * onCreate overwrites this with TOURNAMENT or SEARCH when a tournament id or query is present.
	 * The ApiLoader and its resource id are fixed in onCreate, so a later change alters only the
	 * cursor query and the empty text.
	 */
	public final void setListType(int listType) {
		this.mListType = listType;
	}
}
