/*
 * Shows the stored notifications, newest first, in a list grouped by date headers, and opens the
 * matching event screen when a row is tapped. A CursorLoader queries the Notifications content URI
 * and passes each result to a sectioned adapter. The adapter is created in onActivityCreated just
 * before the loader is started. The host activity is kept from onAttach until onDetach; it is cast
 * to PrivaniaActivity to pick the list selector and is used for resources while rows and headers
 * are built. deleteAll removes every row through an async query handler.
 */
package com.privania.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.CustomListFragment;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.api.entities.Notifications;
import com.privania.android.db.NotifyingAsyncQueryHandler;
import com.privania.android.ui.PrivaniaActivity;
import com.privania.android.ui.phone.EventActivity;
import com.privania.android.util.Helpers;
import com.privania.android.util.LoadingHelper;
import com.privania.android.util.NotificationHelper;
import com.privania.android.view.CursorAdapterSections;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationsListFragment extends CustomListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    private Activity mHostActivity;
    private CursorAdapter mCursorAdapter;
    private final LoadingHelper mLoading = new LoadingHelper();

    @Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final CursorLoader cursorLoader = new CursorLoader(mHostActivity,
                Notifications.CONTENT_URI, Notifications.NotificationsQuery.PROJECTION, null, null,
                "ts DESC");
        // Content changes are batched, so at most one new load is scheduled within 2000 ms of the
        // previous one finishing.
        cursorLoader.setUpdateThrottle(2000);
        return cursorLoader;
    }
    

    @Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor also closes the previous cursor, so the adapter never holds two open
        // cursors.
        if(mCursorAdapter != null) {
            mCursorAdapter.changeCursor(data);
        }
        
        // Only a non-empty cursor counts as a successful database load; null and zero rows both
        // pass false.
        mLoading.setDatabaseFinished((data != null && data.getCount() > 0) ? true : false);
        updateLoadingIndicators();

        // The empty view is made visible for both a null cursor and one with zero rows.
        if (data == null || (data != null && data.getCount() == 0)) {
            getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        }
    }

    @Override
	public void onLoaderReset(Loader<Cursor> loader) {
        if(mCursorAdapter != null) {
            // The loader is about to close its cursor, so the adapter must let go of it first.
            mCursorAdapter.changeCursor(null);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        
        ListView lv = (ListView)v.findViewById(android.R.id.list);
        // The host activity must be a PrivaniaActivity; any other host throws ClassCastException
        // here.
        lv.setSelector(((PrivaniaActivity)mHostActivity).getThemeHelper().getSelectableBackgroundResourceId());

        return v;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Kept so the loader, the header formatter and the click handler can reach the activity's
        // context and resources; it is cleared in onDetach.
        mHostActivity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setEmptyText(mHostActivity.getResources().getString(R.string.nodata_notifications));
        
        // The adapter starts with no cursor; rows appear only after onLoadFinished hands it one.
        mCursorAdapter = new NotificationsListAdapter(getActivity(), null);
        setListAdapter(mCursorAdapter);

        ListView lv = getListView();
        lv.setSelector(((PrivaniaActivity)mHostActivity).getThemeHelper().getSelectableBackgroundResourceId());
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The loading state is set before the loader starts, so the list stays hidden until the
        // first cursor arrives.
        mLoading.setStatus(1);
        updateLoadingIndicators();
        
        // initLoader with id 0 reuses an existing loader across configuration changes instead of
        // querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        NotificationHelper.cancelNotifications();
        
        Cursor c = mCursorAdapter.getCursor();
        
        if(c != null) {
            // The cursor is moved to the index returned by the adapter's getSectionForPosition,
            // not to the raw list position.
            c.moveToPosition(((NotificationsListAdapter) mCursorAdapter).getSectionForPosition(position));

            // This resource flag chooses the activity that opens: the two-pane target or
            // EventActivity.
            boolean dual = mHostActivity.getResources().getBoolean(R.bool.has_two_panes);
            final Intent intent = new Intent();

            // Column indexes follow the order of NotificationsQuery.PROJECTION; column 3 is read
            // both as the int "eid" and as the string "object_id".
            intent.putExtra("eid", c.getInt(3));
            intent.putExtra("from_notify", true);

            intent.putExtra("object", c.getString(2));
            intent.putExtra("object_id", c.getString(3));
            intent.putExtra("sp_tid", c.getInt(11));

            // On two-pane layouts the target comes from PrivaniaActivity.getActivityInstance(1)
            // instead of EventActivity.
            if (dual) {
                intent.setClass(mHostActivity, PrivaniaActivity.getActivityInstance(1));
            } else {
                // Set class name now
                intent.setClass(mHostActivity, EventActivity.class);
            }
            
            startActivity(intent);
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();

        mHostActivity = null;
    }
    
    @Deprecated
    public void markAllAsRead() {
    }
    
    /**
     * Deletes every row under the notifications URI through the async handler, with no listener,
     * so the call returns before the rows are gone.
     */
    public void deleteAll() {
        NotifyingAsyncQueryHandler handler = new NotifyingAsyncQueryHandler(
                Application.getPrivaniaContentResolver(), null);
        handler.startDelete(Notifications.CONTENT_URI);
    }

    /**
     * The action-bar branches do nothing; only the list visibility follows the LoadingHelper
     * state.
     */
    private void updateLoadingIndicators() {
        if (mLoading.isActionBarLoading()) {
            // Do nothing
        } else {
            // Do nothing
        }
        
        if (mLoading.isListViewLoading()) {
            setListShown(false);
        } else {
            setListShown(true);
        }
    }
    /**
     * {@link CursorAdapter} that renders the notifications query, grouped in sections
     */
    private class NotificationsListAdapter extends CursorAdapterSections {
        public NotificationsListAdapter(Context context, Cursor c) {
            // The 7 matches the column bindView reads the timestamp from.
            super(context, c, R.layout.list_category, 10, 7);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final TextView title = (TextView) view.findViewById(R.id.notification_title);
            final TextView text = (TextView) view.findViewById(R.id.notification_text);
            final TextView time = (TextView) view.findViewById(R.id.notification_time);

            title.setText(cursor.getString(5));
            text.setText(cursor.getString(6));
            // Column 7 is read as an int and formatted with the user's chosen time format.
            time.setText(Helpers.datetimeFormat(Helpers.getUserTimeFormat(), cursor.getInt(7)));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflating with a null parent means the layout params on the item layout's root are
            // not applied.
            return getLayoutInflater(null).inflate(R.layout.notifications_list_item, null);
        }

        @Override
        public String getHeader(int position) {
            Resources r = mHostActivity.getResources();
            final SimpleDateFormat sdf = new SimpleDateFormat(r.getString(R.string.date_format_full));
            // Section headers hold the timestamp in seconds as a string; for example, "86400"
            // becomes 86,400,000 ms, one day after the epoch, formatted with date_format_full in
            // the default locale and time zone, then upper-cased.
            long ts = Long.valueOf(this.sectionsHeader.get(position));
            return sdf.format(new Date(1000L * ts)).toUpperCase();
        }
    }
}
