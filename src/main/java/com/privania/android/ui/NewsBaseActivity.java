/*
 * Shows a news list in a single NewsListFragment, optionally tied to a news type and tournament
 * read from the saved state or the launching intent. onCreate inflates news_layout, sets the title
 * by news type, sets up ads and places the fragment, which gets the same arguments bundle. Menu
 * actions change news rows through NotifyingAsyncQueryHandler on News.CONTENT_URI, and onDestroy
 * removes rows published a week or more earlier. Subclasses decide what happens when a news item
 * is selected.
 */
package com.privania.android.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.api.entities.News;
import com.privania.android.db.NotifyingAsyncQueryHandler;
import com.privania.android.fragment.NewsListFragment;
import com.privania.android.util.Helpers;

public abstract class NewsBaseActivity extends PrivaniaActivity {

    protected String    mTournamentName;

    /**
     * Read with -1 as the default when the key is missing; it stays 0 when there are no arguments
     * at all.
     */
    protected int       mPrivaniaTournamentId;

    /**
     * The default of 1 titles the screen label_my_news; any other value uses label_news.
     */
    protected int       mNewsType;

    protected int       mNewsTypeId;

    /*
     * Tracker google analytics for activity.
     */
    @Override
    protected String getAdsTrackingId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupPage's fragment container comes from this layout, so the layout is set first.
        setContentView(R.layout.news_layout);

        setupLoading();

        Bundle arguments;
        // Saved state takes priority; onSaveInstanceState writes the same four keys.
        if (savedInstanceState != null) {
            arguments = savedInstanceState;
        } else {
            arguments = getIntent().getExtras();
        }
        if (arguments != null) {
            mNewsType = arguments.getInt("news_type", 1);
            mNewsTypeId = arguments.getInt("news_type_id", 0);
            mPrivaniaTournamentId = arguments.getInt("sp_tid", -1);
            mTournamentName = arguments.getString("tournament_name");
        }

        getSupportActionBar().setTitle(mNewsType == 1 ? R.string.label_my_news : R.string.label_news);
        
        setupAds();

        setupPage(arguments);

        homeNavigation();
    }

    abstract public void onNewsItemSelected(Bundle arguments, boolean tracker);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 13, 12 and 1 map to deleteAll, markAllAsRead and reloadFragment in
        // onOptionsItemSelected; the order argument puts mark-as-read before delete.
        MenuItem itemAllRead = menu
                .add(0, 13, 2, "Delete all news");
        itemAllRead.setIcon(R.drawable.ab_ic_content_discard)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem itemCredits = menu.add(0, 12, 1, "Mark all news as read");
        itemCredits.setIcon(R.drawable.ab_ic_content_read)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mRefresh = menu.add(0, 1, 10, R.string.default_label_refresh);
        mRefresh.setIcon(R.drawable.ab_ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return super.onCreateOptionsMenu(menu); 
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == 1) {
            reloadFragment();
        } else if (item.getItemId() == 12) {
            markAllAsRead();
        } else if (item.getItemId() == 13) {
            deleteAll();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("news_type", mNewsType);
        outState.putInt("news_type_id", mNewsTypeId);
        outState.putInt("sp_tid", mPrivaniaTournamentId);
        outState.putString("tournament_name", mTournamentName);
    }

    private final void setupPage(Bundle arguments) {
        // On every onCreate, including recreation, a new fragment replaces whatever is in the
        // container.
        NewsListFragment nListFragment = new NewsListFragment();

        nListFragment.setArguments(arguments);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.news_list_fragment_container, nListFragment);
        ft.commit();
    }

    @Override
    protected void homeNavigation() {
        // Always display up navigation.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void setupMopubInterstitial() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Delete news older than one week.
        NotifyingAsyncQueryHandler queryHandler = new NotifyingAsyncQueryHandler(
                Application.getPrivaniaContentResolver(), null);

        // 604800 seconds is seven days. Rows whose published time is at or before now minus that
        // are deleted, so a row exactly seven days old goes too. The delete runs asynchronously
        // with no completion listener.
        final String selection = "published<=?";
        final String[] selectionArgs = {
                ""+(Helpers.getUnixTime() - 604800)
        };
        queryHandler.startDelete(0, null, News.CONTENT_URI, selection, selectionArgs);
    }

    private final void deleteAll() {
        NotifyingAsyncQueryHandler queryHandler = new NotifyingAsyncQueryHandler(
                Application.getPrivaniaContentResolver(), null);
        ContentValues values = new ContentValues();
        // Every news row is set to status 2; there is no selection, so read and unread rows alike
        // change and nothing is removed from the table.
        values.put("status", Integer.valueOf(2));
        queryHandler.startUpdate(News.CONTENT_URI, values);
    }

    private final void markAllAsRead() {
        NotifyingAsyncQueryHandler queryHandler = new NotifyingAsyncQueryHandler(
                Application.getPrivaniaContentResolver(), null);
        ContentValues values = new ContentValues();
        // Only rows in status 1 move to status 0.
        values.put("status", Integer.valueOf(0));
        queryHandler.startUpdate(0, null, News.CONTENT_URI, values,
                "status=?",
                new String[] {
                    String.valueOf(1)
                });
    }


    private final void reloadFragment() {
        // Finds the fragment that setupPage placed in the container and asks it to reload.
        NewsListFragment nListFragment = (NewsListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.news_list_fragment_container);
        nListFragment.reloadFragment();
    }

}
