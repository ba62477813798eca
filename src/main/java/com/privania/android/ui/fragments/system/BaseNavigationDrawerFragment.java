/*
 * Hosts a navigation drawer list whose rows come from a cursor loader. onCreateView builds the
 * ListView and adapter and starts the loader with this fragment as callbacks. onLoadFinished then
 * swaps the cursor into the adapter and re-checks currentPosition. The host activity must
 * implement NavigationDrawerCallbacks and must call setUp after the view exists, because
 * drawerLayout, fragmentContainerView and drawerToggle stay null until then. Row clicks go through
 * NavigationItemClickListener to selectItem, which closes the drawer and reports the new and old
 * positions to the activity.
 */
package com.privania.android.ui.fragments.system;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privania.android.R;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.adapters.NavigationDrawerAdapter;
import com.privania.android.utils.PrefUtils;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public abstract class BaseNavigationDrawerFragment extends Fragment implements LoaderCallbacks {

    /**
     * Whether the user has opened the drawer by hand. It is loaded in onCreate from the preference
     * under getPreferenceKey() and set to true by NavigationDrawerToggle, so it must stay visible
     * to that class.
     */
    protected boolean userLearnedDrawer;
    /**
     * True only when state was restored from a bundle, so setUp does not auto-open the drawer
     * again after recreation.
     */
    private boolean fromSavedState;
    private View fragmentContainerView;
    /**
     * Position of the checked row. It is restored in onCreate and written back in
     * onSaveInstanceState.
     */
    private int currentPosition = 1;
    private BaseCursorAdapter2 adapter;
    private ListView drawerList;
    private DrawerLayout drawerLayout;
    /**
     * Package-private so DrawerSyncRunnable can call syncState. It stays null unless a subclass
     * overrides createDrawerToggle.
     */
    ActionBarDrawerToggle drawerToggle;

    private NavigationDrawerCallbacks callbacks;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Assumes the loader delivers a Cursor; any other type fails the cast here.
        onCursorChanged(loader, (Cursor) data);
    }

    public void onCursorChanged(Loader loader, Cursor cursor) {
        if (adapter != null) {
            adapter.setDataCursor(cursor);
            // Reapplies the stored selection each time data arrives. This is where a position
            // restored in onCreate first reaches the list.
            selectPosition(currentPosition, true);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (adapter != null) {
            // Passes null so the adapter holds no cursor once the loader resets it.
            adapter.setDataCursor(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the key was never written, so a first run opens the drawer in
        // setUp.
        userLearnedDrawer = PrefUtils.getBoolean2(getActivity(), getPreferenceKey(),
                false);
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState
                    .getInt(STATE_SELECTED_NAVIGATION_DRAWER_POSITION, getDefaultPosition());
            fromSavedState = true;
        }
        // drawerList is still null here because onCreateView runs after onCreate, so only
        // currentPosition is kept. The check mark reaches the list later, in onCursorChanged.
        selectPosition(currentPosition, true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            // Rethrown with a clearer message; selections cannot be reported without this
            // interface.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList.setOnItemClickListener(new NavigationItemClickListener(this));
        adapter = createAdapter();
        drawerList.setAdapter(adapter);
        // initLoader reuses an existing loader with the same id, so after recreation the last
        // cursor is delivered again to onLoadFinished.
        getActivity().getSupportLoaderManager().initLoader(getLoaderId(), null, this);
        return drawerList;
    }

    protected BaseCursorAdapter2 createAdapter() {
        // The adapter starts with no cursor; rows appear only after onCursorChanged supplies one.
        return new NavigationDrawerAdapter(getActivity(), R.layout
                .list_item_navigation_drawer, null, false, R.layout.list_header_navigation_drawer,
                1);
    }

    protected int getLoaderId() {
        return 200000000;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Required so that onCreateOptionsMenu and onOptionsItemSelected below are called at all.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.main_drawer_open, menu);

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the item, so a home tap opens or closes the drawer.
        // Other items fall through to default handling.
        return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
                || super.onOptionsItemSelected(item);
    }

    private static final String STATE_SELECTED_NAVIGATION_DRAWER_POSITION =
            "selected_navigation_drawer_position";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, which also marks fromSavedState.
        outState.putInt(STATE_SELECTED_NAVIGATION_DRAWER_POSITION, currentPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            // Lets the toggle refresh its indicator after rotation or other configuration changes.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    public boolean closeDrawerIfOpen() {
        boolean wasOpen = false;
        // Requires setUp to have run, because drawerLayout is null before it. isDrawerVisible is
        // also true while the drawer is partly slid out, so a drawer mid-slide is closed too.
        if (drawerLayout.isDrawerVisible(getDrawerGravity())) {
            drawerLayout.closeDrawer(getDrawerGravity());
            wasOpen = true;
        }
        return wasOpen;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so notifyNavigationItemSelected stops reporting to a detached activity.
        callbacks = null;
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId     The android:id of this fragment in its activity's layout.
     * @param drawerLayout   The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Found in the activity's view tree. openDrawer, closeDrawer and isDrawerOpen use this
        // view to identify the drawer.
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        this.drawerLayout.setDrawerShadow(getDrawerShadowResource(), getDrawerGravity());

        ActionBar actionBar = null;
        if (getActivity() != null) {
            // The cast requires an AppCompatActivity host.
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        }
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.

        drawerToggle = createDrawerToggle();

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
        // per the navigation drawer design guidelines.
        if (!userLearnedDrawer && !fromSavedState) {
            // First-run introduction. It opens only when the learned flag is unset and the
            // fragment was not restored.
            this.drawerLayout.openDrawer(fragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        if (drawerToggle != null) {
            // Posted so syncState runs after the DrawerLayout has laid out and restored its open
            // state.
            this.drawerLayout.post(new DrawerSyncRunnable(this));
            // The toggle receives open and close events; when it is a NavigationDrawerToggle, that
            // is where the learned flag gets saved.
            this.drawerLayout.setDrawerListener(drawerToggle);
        }
    }

    private int getDrawerShadowResource() {
        // Uses the right-side shadow only for Gravity.END. START, the default, and any other
        // gravity get the plain shadow.
        return (getDrawerGravity() == Gravity.END ?
                R.drawable.drawer_shadow_right : R.drawable.drawer_shadow);
    }

    protected int getDrawerGravity() {
        return Gravity.START;
    }

    protected ActionBarDrawerToggle createDrawerToggle() {
        // Null by default, which makes setUp skip both syncState and the drawer listener.
        return null;
    }

    protected DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public boolean isDrawerOpen() {
        // False before setUp, while drawerLayout is null.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    protected void notifyNavigationItemSelected(int currentPosition, int previousPosition) {
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(currentPosition, previousPosition);
        }
    }

    /**
     * Called when the drawer is opened after the user has already learned about it.
     */
    protected void onFirstDrawerOpened() {

    }

    public Cursor getCursorAt(int index) {
        Cursor cursor = null;
        try {
            // Returns null both before the adapter exists (NullPointerException) and when the item
            // is not a Cursor, so callers must check for null.
            cursor = (Cursor) adapter.getItem(index);
        } catch (ClassCastException ignored) {
        } catch (NullPointerException ignored) {
        }
        return cursor;
    }

    public void selectItem(int position) {
        // The previous value is kept so the activity receives both the old and new positions.
        int oldSelection = currentPosition;
        currentPosition = position;
        if (drawerLayout != null) {
            // Closes the drawer first, then notifies. The callback is skipped after onDetach
            // because callbacks is null then.
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        notifyNavigationItemSelected(currentPosition, oldSelection);
    }

    public void selectPosition(int position, boolean checked) {
        if (drawerList != null) {
            // The list check and currentPosition change only once the view exists; before that the
            // call leaves currentPosition unchanged.
            drawerList.setItemChecked(position, checked);
            currentPosition = position;
        }
    }

    public int getIntValue(String column, int defaultValue) {
        // Delegates to the adapter only if it implements IntSettingsSource; otherwise returns -1.
        return (adapter != null) && (adapter instanceof IntSettingsSource) ? ((IntSettingsSource)
                adapter).readInt(column, defaultValue) : -1;
    }

    protected int getDefaultPosition() {
        // Used only when a saved bundle lacks the position key; the field initialiser sets the
        // first value separately.
        return 1;
    }

    /**
     * Key of the boolean preference that records whether the user has opened this drawer, so
     * different subclasses can keep separate flags.
     */
    protected abstract String getPreferenceKey();

}
