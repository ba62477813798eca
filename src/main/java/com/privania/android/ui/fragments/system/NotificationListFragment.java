/*
 * Lists stored notifications from a cursor loader, sorted by the n_ut column descending, and keeps
 * the delete-all menu item in step with the row count. Tapping an event row opens the event
 * screen, using the tablet or phone activity, and then deletes that notification. Stopping the
 * fragment writes status 0 to every row. All writes go straight to the notifications content URI
 * through DbQuery.
 */
package com.privania.android.ui.fragments.system;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.adapters.NotificationListAdapter;
import com.privania.android.database.tables.NotificationsContract;
import com.privania.android.database.tables.NotificationsProjection;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.activities.HostActivity;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.activities.tablet.MainActivityTablet;
import com.privania.android.ui.fragments.ObservableListFragment;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;

public class NotificationListFragment extends ObservableListFragment {

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast relies on onCreateLoader, whose CursorLoader yields a Cursor.
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    protected View createEmptyView() {
        return getActivity().getLayoutInflater().inflate(R.layout.notification_list_empty, null);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item;

        item = menu.findItem(R.id.menu_delete_all);
        if (item != null) {
            // The item is first made enabled and tinted as active. The check below reverts this
            // only when the current cursor is open and empty, so a null cursor before loading
            // leaves it enabled.
            tintMenuIcons(menu);
            item.setEnabled(true);
            item.setIcon(AppUtils.tintDrawable(item.getIcon(), ThemeHelper.getForegroundColorFor
                    (getActivity(), true)));
            final Cursor cursor = getCursor();
            if (cursor != null && !cursor.isClosed() && cursor.getCount() == 0) {
                item.setEnabled(false);
                item.setIcon(AppUtils.tintDrawable(item.getIcon(), ThemeHelper
                        .getForegroundColorFor(getActivity(), false)));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_delete_all:
                deleteAllNotifications();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        final Cursor cursor = getCursor();
        // Does nothing until the loader has delivered a cursor, or after that cursor was closed.
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        Intent intent;
        // Columns are read by position from NotificationsProjection.PROJECTION. Index 3 holds the
        // type compared with "event", 4 the id passed as eid, and 0 the row id used for deletion.
        // Reordering the projection breaks these reads.
        String object = cursor.getString(3);
        if ("event".equals(object)) {
            intent = new Intent();
            intent.setClass(getActivity(), ((HostActivity) getActivity()).isTablet() ? MainActivityTablet.class : EventActivityPhone.class);
            intent.putExtra("eid", cursor.getInt(4));
            // CLEAR_TOP reuses an instance already on the back stack, finishing the activities
            // above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if ("news_item".equals(object)) {
        }
        final int id_ = cursor.getInt(0);
        // Runs for every tapped row whatever its type, so a tapped notification is always removed.
        deleteNotification(id_);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, including a plain switch away from the screen.
        markAllAsRead();
    }

    @Override
    protected int getMenuRes() {
        return R.menu.notifications;
    }

    @Override
    protected int getLoaderId() {
        return 110000000;
    }

    @Override
    protected Uri getDataUri() {
        return NotificationsContract.getNotificationsUri();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // No selection, so all rows load. The projection order fixes the column indexes read in
        // onItemClick.
        CursorLoader cursorLoader = new CursorLoader(getActivity(), getDataUri(),
                NotificationsProjection.PROJECTION, null, null,
                "n_ut DESC");
        // Reloads at most once per second while the data keeps changing, for example during a
        // burst of deletes.
        cursorLoader.setUpdateThrottle(1000);
        return cursorLoader;
    }

    @Override
    public void onCursorLoaded(Loader loader, Cursor cursor) {
        super.onCursorLoaded(loader, cursor);
        try {
            // Refreshes the menu so onPrepareOptionsMenu re-evaluates delete-all against the new
            // row count. Any exception, such as a null activity after detach, is ignored.
            getActivity().supportInvalidateOptionsMenu();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        // Starts without a cursor (null); rows appear once a loaded cursor is supplied.
        NotificationListAdapter adapter = new NotificationListAdapter(getActivity(), R.layout
                .notification_list_item, null, false, R.layout.list_header_groupby, 9);

        return adapter;
    }

    @Override
    protected String getJsonArrayKey() {
        return null;
    }

    @Override
    protected Uri getRequestUri() {
        return null;
    }

    private void markAllAsRead() {
        final DbQuery query = new DbQuery(Privania.getContentResolver2(), null);
        ContentValues values = new ContentValues();
        values.put("status", 0);
        // The null selection makes the update apply to every notification row.
        query.update(0, null, NotificationsContract.getNotificationsUri(), values, null, null);
    }

    private void deleteAllNotifications() {
        final DbQuery query = new DbQuery(Privania.getContentResolver2(), null);
        // Removes every row at the notifications URI.
        query.delete(NotificationsContract.getNotificationsUri());
    }

    private void deleteNotification(int id) {
        final DbQuery query = new DbQuery(Privania.getContentResolver2(), null);
        // Deletes one row by _id, which is bound as a string argument.
        query.delete(0, null, NotificationsContract.getNotificationsUri(), "_id=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Static so other code can clear an event's notifications without this fragment. It matches
     * rows whose object is 'event' and whose object_id equals the given id.
     */
    public static void deleteEventNotifications(int id) {
        final DbQuery query = new DbQuery(Privania.getContentResolver2(), null);
        query.delete(0, null, NotificationsContract.getNotificationsUri(),
                "object='event' AND object_id=?",
                new String[]{String.valueOf(id)});
    }
}
