/*
 * Shows one level of a category tree as a list and opens the next screen when a row is tapped.
 * Rows come from the local database through a CursorLoader, while an ApiLoader, shared app-wide by
 * URL, refreshes that data from the network. The first database result starts the web request, and
 * later content changes reach the list through the CursorLoader. A LoadingHelper merges the
 * database and web states to drive the action-bar indicator and the list's loading view. The
 * category id and type come from arguments or saved state and must be known before onCreate builds
 * the request.
 */
package com.privania.android.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.privania.android.api.ApiLoader;
import com.privania.android.api.ApiLoaderListener;
import com.privania.android.api.entities.Categories;
import com.privania.android.api.network.Request;
import com.privania.android.db.Tables;
import com.privania.android.ui.CategoriesActivity;
import com.privania.android.ui.ILoadingIndicator;
import com.privania.android.ui.PrivaniaActivity;
import com.privania.android.ui.TeamsActivity;
import com.privania.android.ui.TournamentsActivity;
import com.privania.android.util.LoadingHelper;
import com.privania.android.view.CursorAdapterCategories;

public class CategoriesListFragment extends CustomSherlockListFragment implements
        ApiLoaderListener, IReloadFramgentData, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * These keys serve three places: the fragment arguments, the saved-state bundle and the extras
     * of the Intent started on a row click.
     */
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_TYPE = "category_type";
    /**
     * Only these two types are told apart. Any other value behaves like CATEGORY_TOURNAMENTS,
     * except in onListItemClick, where a country row then opens CategoriesActivity.
     */
    public static final int CATEGORY_TOURNAMENTS = 1;
    public static final int CATEGORY_TEAMS = 2;
    public static final int DEFAULT_CATEGORY_ID = 1;
    private int mType = CATEGORY_TOURNAMENTS;
    private int mCategoryId = DEFAULT_CATEGORY_ID;
    private SimpleCursorAdapter mCursorAdapter;
    private Activity mHostActivity;
    private ApiLoader mApiLoader;
    private final LoadingHelper mLoading = new LoadingHelper();

    /**
     * A value set here lasts only if onCreate finds no bundle at all. When arguments or saved
     * state exist, onCreate overwrites both fields with the stored value or the default. For
     * example, arguments without category_type reset mType to CATEGORY_TOURNAMENTS.
     */
    public void setType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setCategoryId(int categoryId) {
        this.mCategoryId = categoryId;
    }

    /**
     * Reads mHostActivity, so onAttach must have run first; the host must be a PrivaniaActivity or
     * the cast throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = (ListView) contentView.findViewById(android.R.id.list);
        listView.setSelector(((PrivaniaActivity) mHostActivity).getThemeHelper().getSelectableBackgroundResourceId());
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments; onSaveInstanceState stores these keys, and the
        // defaults apply when neither bundle holds them.
        Bundle argsSource = null;
        // Check for saved state and use that if available, else use original argument bundle
        if (savedInstanceState != null) {
            argsSource = savedInstanceState;
        } else {
            argsSource = this.getArguments();
        }
        if (argsSource != null) {
            mCategoryId = argsSource.getInt(CATEGORY_ID, DEFAULT_CATEGORY_ID);
            mType = argsSource.getInt(CATEGORY_TYPE, CATEGORY_TOURNAMENTS);
        }

        // The request URL, with child categories, doubles as the loader id in the application-wide
        // manager. Fragments showing the same category therefore share one ApiLoader and its web
        // state.
        final String resourceUrl = Categories.buildCategoryUri(mCategoryId, true/* childs */).toString();

        mApiLoader = Application.getApiLoaderManager().getApiLoader(resourceUrl);
        if (mApiLoader == null) {
            mApiLoader = new ApiLoader(mHostActivity.getContentResolver(), this);
            mApiLoader.setId(resourceUrl);
            Request apiReq = new Request(Categories.buildCategoryUri(
                    mCategoryId, true/* childs */), Categories.getInstance());
            // 24 * 60 * 60 = 86400, matching the 24-hour note.
            apiReq.setMaxAge(24 * 60 * 60);//24 hours
            mApiLoader.setRequest(apiReq);
            Application.getApiLoaderManager().addApiLoader(mApiLoader);
        }

        // The listener is registered whether the loader was new or reused. onDestroy removes it so
        // the shared loader stops calling back into a destroyed fragment.
        mApiLoader.addListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mType == CATEGORY_TOURNAMENTS) {
            setEmptyText(mHostActivity.getResources().getString(R.string.nodata_unknown));
        } else {
            setEmptyText(mHostActivity.getResources().getString(R.string.nodata_unknown));
        }

        // Built with a null cursor; rows appear only when onLoadFinished swaps in the query
        // result.
        mCursorAdapter = new CursorAdapterCategories(
                mHostActivity,
                R.layout.categories_list_item,
                null,
                new String[]{
                        Tables.CategoriesColumns.CAT_ID,
                        Tables.CategoriesColumns.CAT_NAME,
                        Tables.CategoriesColumns.COUNTRY,
                        Tables.CategoriesColumns.ICON,
                        Tables.CategoriesColumns.OBJECT,
                        Tables.CategoriesColumns.OBJECT_ID
                },
                new int[]{
                        R.id.category_name,
                },
                0);

        setListAdapter(mCursorAdapter);

        ListView listView = getListView();
        listView.setSelector(((PrivaniaActivity) mHostActivity).getThemeHelper().getSelectableBackgroundResourceId());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Sets the loading status before the first query starts, so updateLoadingIndicators shows
        // that state until results arrive.
        mLoading.setStatus(1);
        updateLoadingIndicators();

        // With id 0, initLoader reuses an existing loader after a configuration change and calls
        // onCreateLoader only when none exists.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, where saved state takes precedence over the arguments.
        outState.putInt(CATEGORY_ID, mCategoryId);
        outState.putInt(CATEGORY_TYPE, mType);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The list position is the cursor row because the adapter is backed by this cursor. The
        // column indices read below follow the order of Categories.CategoriesQuery.PROJECTION, so
        // reordering that projection changes which values are sent.
        Cursor curs = mCursorAdapter.getCursor();
        curs.moveToPosition(position);

        // sometimes object can be null
        String object = curs.getString(5);
        int objectId = curs.getInt(6);

        Intent intent =  new Intent();
        intent.putExtra(CATEGORY_TYPE, mType);
        intent.putExtra(CATEGORY_ID, curs.getInt(1));//id

        // A missing object is treated as a plain category, so such rows fall through to the last
        // branch and open another CategoriesActivity level.
        if(object == null || object.equals("")) object = "category";

        // A country row opens the tournament list only in tournaments mode. In teams mode a
        // country falls through to CategoriesActivity, as does any object other than country or
        // tournament.
        if (mType == CATEGORY_TOURNAMENTS && object.equalsIgnoreCase("country")) {
            //go to TournamentsActivity if a country
            intent.putExtra("country_name", curs.getString(3));
            intent.setClass(mHostActivity, TournamentsActivity.class);
        }else if(object.equalsIgnoreCase("tournament")) {
            //if it's a tournament, go to correspond activities
            intent.putExtra("sp_tid", objectId);
            intent.putExtra("tournament_name", curs.getString(3));
            if (mType == CATEGORY_TEAMS) {
                intent.setClass(mHostActivity, TeamsActivity.class);
            } else {
                intent.setClass(getActivity(), PrivaniaActivity.getActivityInstance(1));
            }
        }else {
            intent.setClass(mHostActivity, CategoriesActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Only the listener is removed; the ApiLoader stays in the application manager for later
        // fragments with the same URL.
        if (mApiLoader != null) {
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

    /**
     * Both indicators are recomputed from mLoading on each call, so every status change must be
     * followed by this call.
     */
    private void updateLoadingIndicators() {
        if (mLoading.isActionBarLoading() && mHostActivity instanceof ILoadingIndicator) {
            ((ILoadingIndicator) mHostActivity).refresh(true);
        } else {
            ((ILoadingIndicator) mHostActivity).refresh(false);
        }

        if (mLoading.isListViewLoading()) {
            setListShown(false);
        } else {
            setListShown(true);
        }
    }

    @Override
    public void onApiLoaderStatusChange(ApiLoader apiLoader, Status status) {
        // Every status other than LOADING counts as the web request finishing, ERROR included.
        // Whether the database changed is passed on to the helper.
        if (status == Status.LOADING) {
            mLoading.setStatus(4);
        } else {
            mLoading.setWebFinished(apiLoader.isDatabaseModified());
        }

        updateLoadingIndicators();

        // Only errors flagged as user-friendly are shown. Other failures just end the loading
        // state without a message.
        if (status == Status.ERROR) {
            final Exception exception = apiLoader.getException();
            if (exception instanceof PrivaniaException && ((PrivaniaException) exception).isUserFriendlyMessage()) {
                Toast.makeText(mHostActivity, exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void reloadFragment() {
        if (mApiLoader != null) {
            // user can be offline (network not connected) in this moment so don't refresh to prevent error message popups
            if (((CategoriesActivity) mHostActivity).isNetworkConnected(true)) {
                mApiLoader.forceReload();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reads the stored children without the childs flag and keeps only rows whose visible
        // column is "1". Rows are ordered by name ignoring case, so "albania" sorts before
        // "Brazil".
        CursorLoader loader = new CursorLoader(
                mHostActivity,
                Categories.buildCategoryUri(mCategoryId, false/* childs */),
                Categories.CategoriesQuery.PROJECTION,
                Tables.CategoriesColumns.VISIBLE + "=?",
                new String[]{
                    "1"
                },
                Tables.CategoriesColumns.CAT_NAME + " COLLATE NOCASE ASC"
                );
        // Requeries triggered by content changes are delivered at most once every 2000 ms.
        loader.setUpdateThrottle(2000);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (mCursorAdapter != null) {
            mCursorAdapter.swapCursor(cursor);
        }

        // The database counts as finished with data only when the cursor has at least one row; a
        // null or empty cursor reports false.
        mLoading.setDatabaseFinished((cursor != null && cursor.getCount() > 0));

        updateLoadingIndicators();

        // The web request starts from a database result, so cached rows show first. On later
        // results the request is skipped once the helper reports the web side as started.
        if (!mLoading.isWebStarted()) {
            mApiLoader.execute();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor, which the loader is about to release.
        if (mCursorAdapter != null) {
            mCursorAdapter.swapCursor(null);
        }
    }

}
