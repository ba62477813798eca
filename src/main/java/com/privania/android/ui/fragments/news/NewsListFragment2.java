/*
 * Shared base for the news lists. Subclasses supply the loader id, title, remote URI and the
 * selection and arguments that pick their articles; this class handles the menu, item clicks,
 * storing downloaded news and the bulk delete and mark-read actions with undo. A bulk action runs
 * one SQL UPDATE over the subclass selection that saves each row's old status in status_undo, and
 * DbQuery then reports back through showUndoBar with the action's token. Undo copies status_undo
 * back. Dismissal or onStop sets status_undo to -1, which makes the change permanent.
 */
package com.privania.android.ui.fragments.news;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapter.news.NewsCursorAdapter;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.db.DatabaseCallback;
import com.privania.android.db.DbQuery;
import com.privania.android.database.tables.NewsContract;
import com.privania.android.ui.activities.HostActivity;
import com.privania.android.ui.activities.phone.NewsItemActivityPhone;
import com.privania.android.ui.activities.tablet.MainActivityTablet;
import com.privania.android.ui.fragments.ObservableListFragment;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;
import com.privania.android.utils.PrefUtils;
import com.privania.android.utils.snackbar.Snackbar;
import com.privania.android.utils.snackbar.SnackbarCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NewsListFragment2 extends ObservableListFragment implements DatabaseCallback, SnackbarCallback {
    /**
     * The single undo snackbar currently shown, or null. It is replaced whenever a new bulk action
     * reports back.
     */
    private Snackbar undoBar;

    /**
     * Captured in onPrepareOptionsMenu. Until the menu exists these are null, and updateMenuItem
     * then does nothing.
     */
    private MenuItem deleteAllItem;
    private MenuItem markAllReadItem;

    /**
     * Language code that subclasses bind into their queries and remote URIs. onCreate overwrites
     * the "en" default with the stored preference.
     */
    protected String language = "en";

    @Override
    public void onLoadFinished(Loader cursorLoader2, Object object) {
        // Routes every loader result into onCursorLoaded, so menu state and auto-selection are
        // refreshed on each load.
        onCursorLoaded(cursorLoader2,(Cursor)object);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        language = PrefUtils.getString(getActivity(), "pref_news_language", language);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        deleteAllItem = menu.findItem(R.id.menu_delete_all);
        markAllReadItem = menu.findItem(R.id.menu_mark_all_as_read);
        // Delete-all needs any rows; mark-all-read additionally needs at least one unread row.
        updateMenuItem(R.id.menu_delete_all, hasContent());
        updateMenuItem(R.id.menu_mark_all_as_read, hasContent() && hasUnread());
        tintMenuIcons(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_delete_all:
                onDeleteAllClicked();
                handled = true;
                break;
            case R.id.menu_mark_all_as_read:
                onMarkAllReadClicked();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected Uri getDataUri() {
        return NewsContract.getNewsUri();
    }

    @Override
    protected int getMenuRes() {
        return R.menu.news_list;
    }

    @Override
    protected int getLoaderId() {
        return 400000000;
    }

    @Override
    protected View createEmptyView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        return inflater.inflate(R.layout.event_details_empty, null);
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        return new NewsCursorAdapter(getActivity(), R.layout.news_list_item,null,false);
    }

    @Override
    protected String getJsonArrayKey() {
        return "news";
    }

    @Override
    protected String getCacheLabel() {
        return "news";
    }

    @Override
    public void showUndoBar(int id, Object data, Bundle extras) {
        Activity activity = getActivity();
        if (activity != null) {
            Resources resources = activity.getResources();
            // 902002 and 901002 are the tokens that onMarkAllReadClicked and onDeleteAllClicked
            // pass to updateStatus, so the message matches the action. Any previous bar is
            // dismissed first, so only one undo is ever offered.
            if ( 902002 == id ) {
                dismissUndoBar();
                undoBar = Snackbar.make(getActivity())
                        .setMessage(resources.getString(R.string.title__articles_mark_read))
                        .setActionText(resources.getString(R.string.button_undo))
                        .setToken(902002)
                        .setCallback(this);
                // The token set on the bar comes back in onAction and onDismissed.
                undoBar.show(getActivity());
            }
            else if ( 901002 == id ) {
                dismissUndoBar();
                undoBar = Snackbar.make(getActivity())
                        .setMessage(resources.getString(R.string.title__articles_deleted))
                        .setActionText(resources.getString(R.string.button_undo))
                        .setToken(901002)
                        .setCallback(this);
                undoBar.show(getActivity());
            }
        }
    }

    @Override
    public void onAction(int token) {
        if ( 901002 == token || 902002 == token){
            // Undo restores the saved status of every row that still has a value in status_undo.
            undoStatusChange();
        }
    }

    @Override
    public void onDismissed(int token) {
        if ( 901002 == token || 902002 == token){
            // When the bar goes away without undo, the pending rows are committed with sync key 3.
            resetUndoState(3);
        }
    }

    @Override
    public void onStop() {
        // Commits any pending change before leaving, then dismisses the bar. The onDismissed call
        // repeats the reset, which by then matches no rows because status_undo is already -1.
        resetUndoState(3);
        if ( undoBar != null ) {
            undoBar.dismiss();
            onDismissed(undoBar.getToken());
        }
        super.onStop();
    }

    @Override
    public void onCursorLoaded(Loader loader, Cursor cursor) {
        super.onCursorLoaded(loader, cursor);
        int count = 0;
        if ( cursor != null && !cursor.isClosed()) {
            count = cursor.getCount();
        }
        // Menu items are enabled from the fresh row count, and a null or closed cursor counts as
        // empty.
        updateMenuItem(R.id.menu_delete_all, count > 0);
        updateMenuItem(R.id.menu_mark_all_as_read, count > 0 && hasUnread());

        if ( count > 0 ) {
            // The first article is broadcast with auto_select, so a two-pane host can open it
            // without a tap; columns 1 and 3 hold the id and URL. Any exception while reading or
            // sending is ignored, so the load itself still completes.
            cursor.moveToFirst();
            try {
                Intent news = new Intent("la_news_item");
                news.putExtra("news_id", cursor.getInt(1));
                news.putExtra("url", cursor.getString(3));
                news.putExtra("auto_select", true);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(news);
            }
            catch (Exception e){
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Cursor cursor = getCursor();
        // On a two-pane tablet host, the article goes to the detail pane through a local
        // broadcast. Otherwise the phone article activity is started with the same id and URL
        // extras. The cast requires the host to be a HostActivity.
        if ( ((HostActivity)getActivity()).getHasTwoPanes() && getActivity() instanceof MainActivityTablet){
            Intent news = new Intent("la_news_item");
            news.putExtra("news_id", cursor.getInt(1));
            news.putExtra("url", cursor.getString(3));
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(news);
        }
        else {
            Intent i = new Intent();
            i.putExtra("news_id", cursor.getInt(1));
            i.putExtra("url", cursor.getString(3));
            i.setClass(getActivity(), NewsItemActivityPhone.class);
            startActivity(i);
        }
    }

    @Override
    protected int getCacheTtl() {
        return 60*60;
    }

    @Override
    protected void onDataReceived(JSONObject response) throws JSONException {
        DbQuery query = new DbQuery(Privania.getContentResolver2(),this);
        ArrayList bulk_ops = new ArrayList<>();
        NewsContract.parseNewsList(response.getJSONArray("news"),bulk_ops);
        // Parses the "news" array into operations and applies them in one batch with token 900002.
        query.applyBatch(900002,"com.privania.android",bulk_ops);
    }

    /**
     * Only the two tracked items are handled. The icon is re-tinted with the foreground colour for
     * the given state, so it follows the enabled flag.
     */
    private void updateMenuItem(int menu_id, boolean enabled) {
        if ( menu_id == R.id.menu_delete_all && deleteAllItem != null ) {
            deleteAllItem.setEnabled(enabled);
            deleteAllItem.setIcon(AppUtils.tintDrawable(deleteAllItem.getIcon(), ThemeHelper.getForegroundColorFor(getActivity(), enabled)));
        }
        else if ( menu_id == R.id.menu_mark_all_as_read && markAllReadItem != null ) {
            markAllReadItem.setEnabled(enabled);
            markAllReadItem.setIcon(AppUtils.tintDrawable(markAllReadItem.getIcon(), ThemeHelper.getForegroundColorFor(getActivity(), enabled)));
        }
    }

    /**
     * Scans from the first row for column 17 equal to 1 and stops at the first match; an empty or
     * null cursor gives false. The scan moves the shared cursor, so callers cannot rely on its
     * position afterwards.
     */
    protected boolean hasUnread() {
        boolean result = false;
        Cursor cursor = getCursor();
        if ( cursor != null ) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (cursor.getInt(17) == 1) {
                    result = true;
                    break;
                }
                cursor.moveToNext();
            }
        }
        return result;
    }

    private void onDeleteAllClicked() {
        // Status 2 takes the rows out of the subclass queries, which keep only status<=1, so both
        // actions are disabled.
        updateStatus(2, 901002);
        updateMenuItem(R.id.menu_delete_all,false);
        updateMenuItem(R.id.menu_mark_all_as_read, false);
    }

    private void onMarkAllReadClicked() {
        // Status 0 keeps the rows listed, so delete-all stays enabled while mark-all-read is
        // disabled.
        updateStatus(0, 902002);
        updateMenuItem(R.id.menu_delete_all, true);
        updateMenuItem(R.id.menu_mark_all_as_read, false);
    }

    private void resetUndoState(int sync_key) {
        DbQuery query = new DbQuery(Privania.getContentResolver2(), null);
        ContentValues values = new ContentValues();
        // A status_undo of -1 marks a row as having no pending undo, and sync is set to the given
        // key on those same rows. No callback is passed, so no undo bar follows.
        values.put("status_undo", -1);
        values.put("sync", sync_key);
        query.update(-1, null, NewsContract.getNewsUri(), values, "status_undo>=0", null);
    }

    private void updateStatus(int new_status, int token) {
        // Any earlier action still offered for undo is committed before the new one is applied.
        dismissUndoBar();
        resetUndoState(3);
        DbQuery query = new DbQuery(Privania.getContentResolver2(), this);

        String sql;
        if ( new_status == 2 ){
            // The subclass selection is appended, and its arguments are bound by execSql, so only
            // rows the list matches are changed. status_undo=status reads the value from before
            // the update, which keeps the pre-action status for undo.
            sql = "UPDATE v3_news SET status=2, status_undo=status WHERE "+getSelection();
        }
        else {
            sql = "UPDATE v3_news SET status=0, status_undo=status WHERE "+getSelection();
        }
        query.execSql(token,null,NewsContract.getNewsUri(),sql,getSelectionArgs());
    }

    private void undoStatusChange() {
        DbQuery query = new DbQuery(Privania.getContentResolver2(),null);
        // Only rows with a saved status (>=0) are restored, and status_undo is cleared, so a
        // second undo changes nothing.
        String sql = "UPDATE v3_news SET status=status_undo, status_undo=-1 WHERE status_undo>=0 ";

        query.execSql(-1,null,NewsContract.getNewsUri(),sql,null);
    }

    private void dismissUndoBar() {
        if ( undoBar != null ) {
            undoBar.dismiss();
            undoBar = null;
        }
    }
}
