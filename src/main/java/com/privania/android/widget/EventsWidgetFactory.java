/*
 * Feeds the rows of a home-screen widget's list with up to 25 events that the current user
 * follows. The rows are read through the content resolver, filtered as finished, in progress or
 * upcoming by a per-widget setting. After each query, buildGroupHeaders walks the cursor and
 * inserts a header row wherever column 50 changes. rowTypes and dataPositions then map list
 * positions to row kinds and cursor rows, and toDataIndex uses them to turn a list position into a
 * cursor index. onDataSetChanged must run before rows are read, because it closes the old cursor,
 * runs the new query and rebuilds these maps.
 */
package com.privania.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.privania.android.R;
import com.privania.android.SessionManager;
import com.privania.android.db.events.MatchEventsProjection;
import com.privania.android.database.tables.user.UserFollowEventsTable;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.activities.tablet.MainActivityTablet;
import com.privania.android.ui.content.ContentType;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;
import com.privania.android.utils.SettingsStore;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class EventsWidgetFactory implements RemoteViewsService.RemoteViewsFactory{
    private final Context context;
    private final ContentResolver contentResolver;
    /**
     * Null until the first onDataSetChanged and again after clearData.
     */
    private Cursor cursor;
    /**
     * Becomes part of the settings key that picks which list this widget instance shows.
     */
    private final int appWidgetId;

    /**
     * List position to row type, 0 for a header row. Event rows are not stored and count as type
     * 1.
     */
    protected final LinkedHashMap rowTypes;
    /**
     * Header list position to the cursor index of the first event in its group. Keys are inserted
     * in ascending order, which toDataIndex relies on.
     */
    protected final LinkedHashMap dataPositions;
    /**
     * Keyed by the cursor index where each group starts; the value put is always 0.
     */
    protected final LinkedHashMap groupHeaders;

    public EventsWidgetFactory(Context context, Intent intent){
        this.context=context;
        this.contentResolver=context.getContentResolver();
        this.appWidgetId=intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.rowTypes      = new LinkedHashMap<>();
        this.dataPositions = new LinkedHashMap<>();
        this.groupHeaders  = new LinkedHashMap<>();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        // The old cursor and maps are dropped before the new query so positions never mix results
        // from two queries.
        clearData();
        reloadCursor();
    }

    @Override
    public void onDestroy() {
        clearData();
    }

    @Override
    public int getCount() {
        // Total rows are events plus headers. For example, 5 events in 2 groups give 7 rows.
        return cursor != null && !cursor.isClosed() ? cursor.getCount() + rowTypes.size() : rowTypes.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews view = null;

        if (getRowType(position) == 1) {
            if (cursor != null && !cursor.isClosed()) {
                // Clamps to the last row so a position past the data still lands on a valid cursor
                // row.
                int cursorCount = cursor.getCount()-1;
                cursor.moveToPosition(Math.min(toDataIndex(position), cursorCount));

                // These column indexes are positions in MatchEventsProjection.eventProjection;
                // reordering that projection changes what each read returns.
                int eid = cursor.getInt(1);
                int home_score = cursor.getInt(24);
                int away_score = cursor.getInt(25);
                int status_code = cursor.getInt(9);
                long start_timestamp = cursor.getInt(10);
                String status_type = cursor.getString(8);

                boolean isNightMode = ThemeHelper.isNightMode(context);

                view = new RemoteViews(context.getPackageName(), R.layout.widget_events_list_item);

                int color = context.getResources().getColor(R.color.color_black_87);
                int divider_color = context.getResources().getColor(R.color.color_black_12);

                // Night mode swaps in the white text and divider variants instead of the black
                // ones.
                if (isNightMode) {
                    color = context.getResources().getColor(R.color.color_white_87);
                    divider_color = context.getResources().getColor(R.color.color_white_12);
                }
                view.setInt(R.id.p1_name,"setTextColor",color);
                view.setInt(R.id.p2_name, "setTextColor",color);
                view.setInt(R.id.p1_score,"setTextColor",color);
                view.setInt(R.id.p2_score,"setTextColor",color);
                view.setInt(R.id.status,"setTextColor",color);

                view.setInt(R.id.widget_list_item_divider,"setBackgroundColor",divider_color);


                view.setTextViewText(R.id.p1_name, cursor.getString(38));
                view.setTextViewText(R.id.p2_name, cursor.getString(44));

                // Events that have not started show blank scores. Other events show columns 12 and
                // 13 as text, while the status text below uses the numeric scores in columns 24
                // and 25.
                if ("notstarted".equals(status_type)) {
                    view.setTextViewText(R.id.p1_score, "");
                    view.setTextViewText(R.id.p2_score, "");
                } else {
                    view.setTextViewText(R.id.p1_score, cursor.getString(12));
                    view.setTextViewText(R.id.p2_score, cursor.getString(13));
                }


                view.setTextViewText(R.id.status, AppUtils.getMatchStatusText(status_type, status_code, start_timestamp, false, home_score, away_score, true));
                // The fill-in intent only takes effect together with a pending-intent template set
                // on the list by the widget provider.
                view.setOnClickFillInIntent(R.id.widget_item_container, createEventIntent(eid));
            }
        }else{
            // For a header position, toDataIndex returns the first event of its group, so the
            // header shows that event's start date from column 10.
            cursor.moveToPosition(toDataIndex(position));
            view = new RemoteViews(context.getPackageName(), R.layout.widget_events_list_header_groupby);
            view.setTextViewText(R.id.card_title, AppUtils.formatDate(R.string.date_format_extrashort,Long.valueOf(cursor.getString(10)).longValue()));
            view.setInt(R.id.card_title, "setTextColor",
                    ThemeHelper.getPrimaryColor(context));
            view.setInt(R.id.header_divider, "setBackgroundColor",
                    ThemeHelper.getPrimaryColor(context));
        }

        return view;

    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // For a header position, this index is the group's first event row.
        int index = toDataIndex(position);
        long id = index;
        if(cursor != null && !cursor.isClosed()) {
            cursor.moveToPosition(index);
            // Headers get -1 minus the event id so that they do not collide with event ids. For
            // example, a group whose first event has id 42 gets header id -43.
            id = getRowType(position) == 0 ? -1L - cursor.getInt(0) : cursor.getInt(0);
        }
        return id;
    }

    @Override
    public boolean hasStableIds() {
        // Relies on getItemId giving headers and events distinct ids.
        return true;
    }

    private void reloadCursor() {

        // These finished-events defaults also apply when the stored type is not 1, 2 or 3.
        String[] selectionArgs=new String[] {"finished"};
        String query="status_type=? ";
        // The limit of 25 rows is carried inside the sort-order string.
        String sort_order = "start_ts DESC, e.eid LIMIT 25";
        // Per-widget setting keyed by the widget id; it defaults to 1, the finished list.
        int type = SettingsStore.getInt(context,"wcpg_id_"+appWidgetId,1);
        switch(type){
            case 1:
                selectionArgs=new String[] {"finished"};
                query="status_type=? ";
                break;
            case 2:
                // In-progress events that started at most four hours (14400 s) ago.
                selectionArgs=new String[] {"inprogress", String.valueOf(AppUtils.currentTimeSeconds()-60*60*4)};
                query="status_type=? AND start_ts>=?";
                break;
            case 3:
                // Upcoming events starting no earlier than two hours ago, sorted ascending so the
                // soonest come first.
                selectionArgs=new String[] {"notstarted", String.valueOf(AppUtils.currentTimeSeconds()-60*60*2)};
                query="status_type=? AND start_ts>=?";
                sort_order = "start_ts ASC, e.eid LIMIT 25";
                break;
        }

        // The query runs under this app's own identity rather than the caller of the
        // RemoteViewsService binder. The finally block restores the caller's identity even if the
        // query throws.
        final long identityToken = Binder.clearCallingIdentity();
        try {
            cursor = contentResolver.query(
                    UserFollowEventsTable.userEventsUri(String.valueOf(SessionManager.getInstance().getUid())),
                    MatchEventsProjection.eventProjection,
                    query,
                    selectionArgs,
                    sort_order
            );
        } finally {
            Binder.restoreCallingIdentity(identityToken);
        }


        // Maps are rebuilt right after each query so list positions match the new cursor.
        buildGroupHeaders();
    }

    private void clearData() {
        // The maps are reset only when a cursor exists; buildGroupHeaders resets them again after
        // every new query.
        if(cursor!=null) {
            cursor.close();
            cursor = null;
            rowTypes.clear();
            dataPositions.clear();
            groupHeaders.clear();
        }
    }


    // Inserts a header row wherever the grouping column changes between consecutive cursor rows.
    private void buildGroupHeaders() {
        if (cursor != null) {
            String last_group_key = "";
            this.rowTypes.clear();
            this.dataPositions.clear();
            this.groupHeaders.clear();

            // Rewinds before the first row so the loop visits every row, whatever position earlier
            // reads left.
            cursor.moveToPosition(-1);
            // Counts the headers placed so far, so the header for cursor row d sits at list
            // position d plus this count. Groups starting at rows 0 and 3 put their headers at
            // positions 0 and 4.
            int headerOffset = 0;
            int datePosition = 0;
            while(cursor.moveToNext()) {
                String group_key = cursor.getString(50);
                // A null grouping value never opens a group, so such rows stay under the previous
                // header.
                if (group_key != null && !group_key.equals(last_group_key)) {
                    this.groupHeaders.put(datePosition, 0);
                    this.rowTypes.put(datePosition + headerOffset, 0);
                    this.dataPositions.put(datePosition + headerOffset, datePosition);
                    last_group_key = group_key;
                    headerOffset++;
                }
                datePosition++;
            }
        }
    }

    // Converts a list position into a cursor position by skipping the header rows before it.
    public int toDataIndex(int position) {
        int index;
        // Header positions map straight to the first cursor row of their group.
        if (this.dataPositions.containsKey(position)) {
            index = (Integer) this.dataPositions.get(position);
        } else {
            // Counts the header positions below the given position and subtracts that count. With
            // headers at 0 and 4, position 6 passes both headers, giving 6 - 2 = 4. The early stop
            // is correct because the keys are in ascending order.
            Iterator it = this.dataPositions.keySet().iterator();
            index = 0;
            while (it.hasNext() && position > (Integer) it.next()) {
                index++;
            }
            index = position - index;
        }
        return index;
    }


    private int getRowType(int position) {
        // Positions absent from rowTypes are event rows.
        return this.rowTypes.containsKey(position) ? (Integer) this.rowTypes.get(position) : 1;
    }

    private Intent createEventIntent(int eid) {
        // The has_two_panes resource picks the target: the phone event activity with an eid extra,
        // or the tablet main activity with an event content type and the eid.
        final boolean hasTwoPanes = context.getResources().getBoolean(R.bool.has_two_panes);
        final Intent i = new Intent();
        if (!hasTwoPanes) {
            Bundle b = new Bundle();
            b.putInt("eid", eid);
            i.setClass(context, EventActivityPhone.class);
            i.putExtras(b);
        } else {
            i.setClass(context, MainActivityTablet.class);
            i.putExtra("sec_cnt_type", ContentType.EVENT.getCode());
            i.putExtra("eid", eid);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }
}
