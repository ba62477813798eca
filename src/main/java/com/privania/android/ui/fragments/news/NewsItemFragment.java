/*
 * Shows one news article in a WebView and keeps the article's stored row in step with what the
 * user does. On creation it restores the article id and address, then writes a read status to the
 * row. The delete menu item writes a deleted status and closes a single-pane screen, and the home
 * item navigates up to the parent activity. bindViews loads the article page and installs
 * NewsItemWebViewClient, which sets this fragment's analytics timer when a page starts and reads
 * it when the page finishes.
 */
package com.privania.android.ui.fragments.news;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.database.tables.NewsContract;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.activities.HostActivity;
import com.privania.android.ui.fragments.BaseDetailFragment;
import com.privania.android.utils.analytics.ElapsedTimer;
import com.privania.android.utils.PrefUtils;

public class NewsItemFragment extends BaseDetailFragment {

    private int newsId;
    private String url;

    private WebView webView;
    /**
     * Set by NewsItemWebViewClient at every page start and read when that page finishes; it stays
     * null until the first page starts.
     */
    ElapsedTimer analytics;

    @Override
    protected int getMenuRes() {
        return R.menu.news_item;
    }

    @Override
    protected String getJsonArrayKey() {
        return null;
    }

    @Override
    protected Uri getDataUri() {
        return null;
    }

    @Override
    protected int getLoaderId() {
        return 100000000;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onSaveInstanceState writes these same keys, so a recreated fragment reads back the
        // values it had; -1 and the empty string are the fallbacks passed in.
        newsId = getIntPref("news_id", -1);
        url = getStringPref("url", "");
        // Runs on every creation, including recreation after a configuration change, so the read
        // status is written again each time.
        markRead();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("news_id", newsId);
        outState.putString("url", url);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        tintMenuIcons(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_delete:
                handled = true;
                markDeleted();
                break;
            case android.R.id.home:
                handled = true;
                resetFakeViews();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.news_item_fragment;
    }

    @Override
    protected void bindViews() {
        boolean isNightMode = PrefUtils.getBoolean(Privania.getAppContext(), "pref_night_mode", false);
        if (getView() != null) {
            webView = (WebView) getView().findViewById(R.id.news_item_webview);
            webView.setBackgroundColor(isNightMode ? 0xff212121 : 0xfffafafa);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setSupportZoom(false);
            // The client is installed before loadUrl, so the start and finish callbacks of the
            // first page already reach it and are timed.
            webView.setWebViewClient(new NewsItemWebViewClient(NewsItemFragment.this));
            // The page address is built from newsId, with a dark-theme path segment appended in
            // night mode; with the fallback id it asks for article -1.
            webView.loadUrl("http://news.sportsapp.example/news/index/id/" + newsId + (isNightMode ? "/theme/dark" : ""));
        }
    }

    @Override
    protected View createContent() {
        return null;
    }

    private void resetFakeViews() {
        final FragmentActivity activity = getActivity();
        Intent upIntent = NavUtils.getParentActivityIntent(activity);
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // When this activity runs in another task, a fresh back stack that includes the parent is
        // built. Otherwise the current task is unwound to the parent, and CLEAR_TOP removes the
        // activities above it.
        if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
            TaskStackBuilder.create(activity).addNextIntentWithParentStack(upIntent)
                    .startActivities();
        } else {
            NavUtils.navigateUpTo(activity, upIntent);
        }
    }

    private void markRead() {
        DbQuery dbQuery = new DbQuery(Privania.getResolver(), null);
        ContentValues values = new ContentValues();
        values.put("status", 0);
        values.put("sync", 3);
        // Updates only the row addressed by newsId; markDeleted writes the same sync value with a
        // different status.
        dbQuery.update(NewsContract.getNewsUriById(String.valueOf(newsId)), values);
    }

    private void markDeleted() {
        DbQuery dbQuery = new DbQuery(Privania.getResolver(), null);
        ContentValues values = new ContentValues();
        values.put("status", 2);
        values.put("sync", 3);
        // The cast below requires the hosting activity to be a HostActivity, or the delete ends in
        // a ClassCastException after the row is already updated.
        dbQuery.update(NewsContract.getNewsUriById(String.valueOf(newsId)), values);

        // In single-pane mode the hosting activity only shows this item, so close it.
        if (!((HostActivity) getActivity()).getHasTwoPanes()) {
            getActivity().finish();
        }
    }
}
