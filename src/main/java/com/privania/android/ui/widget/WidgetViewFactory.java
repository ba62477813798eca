package com.privania.android.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.api.entities.Events;
import com.privania.android.broadcast.receivers.WidgetProvider;
import com.privania.android.ui.phone.EventActivity;
import com.privania.android.ui.tablet.EventsByDateActivity;
import com.privania.android.util.Helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Provides the data for the widget list. This is the adapter responsible for
 * creating/updating the View widget and returning that to the
 * <Code>RemoteViews</Code> which are later interpreted and rendered on the home
 * screen by an external process.
 * 
 * 
 */
public class WidgetViewFactory implements RemoteViewsService.RemoteViewsFactory {
    
    /** The local context. */
    private final Context mContext;

    /** The content resolver for this context. */
    private final ContentResolver mContentResolver;

    /** The app widget id. */
    private final int appWidgetId;

    /** The events cursor containing the data. */
    private Cursor mEventsCursor;

    /** Stores locally the sections indexes. */
    protected final LinkedHashMap<Integer, String> sectionsIndexer;

    /** Stores the date/time of each of the sections/headers. */
    protected final LinkedHashMap<Integer, String> sectionsHeader;

    /** Normal view. */
    protected static final int TYPE_NORMAL = 1;

    /** Header view. */
    protected static final int TYPE_HEADER = 0;

    /** View types counter. */
    private static final int TYPE_COUNT = 2;

    /**
     * Constructor. You will need to provide the app widget id at the moment.
     * 
     * @param context
     *            the context
     * @param intent
     *            the intent containing at least the app widget id
     */
    public WidgetViewFactory(Context context, Intent intent) {
        // The widget id falls back to INVALID_APPWIDGET_ID when absent, which then selects a
        // per-widget preference key ending in that value.
        mContext = context;
        mContentResolver = context.getContentResolver();
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        sectionsIndexer = new LinkedHashMap<Integer, String>();
        sectionsHeader = new LinkedHashMap<Integer, String>();
    }

    /**
     * No-op.
     * 
     * @see RemoteViewsFactory#onCreate()
     */
    @Override
    public void onCreate() {
    }

    /**
     * Loads the data from the database locally saved.
     * 
     */
    private void loadData() {
        // The page shown is stored per widget, so the preference key has the widget id appended;
        // with no stored value the finished page is used.
        final int currentType = PrivaniaPreferences.getInt(Application.getAppContext(),
                WidgetProvider.PARAM_CURRENT_PAGE_ID + "_" + appWidgetId,
                WidgetProvider.FINISHED_PAGE_ID);

        // Default query: finished events, newest first, at most 25 rows.
        String sortSort = "sort_date DESC, start_ts DESC LIMIT 25";
        String sortWhere = "status_type=? ";
        String[] sortWhereArgs = { "finished" };
        if (currentType == WidgetProvider.LIVE_PAGE_ID) {
            // Live page: in-progress events that started at most 14400 s (4 hours) ago.
            sortWhereArgs = new String[] { "inprogress",
                    String.valueOf(Helpers.getUnixTime() - 14400) };
            sortWhere = "status_type=? AND start_ts>=?";
        } else if (currentType == WidgetProvider.UPCOMING_PAGE_ID) {
            // Upcoming page: not-started events with a start at most 7200 s (2 hours) in the past,
            // oldest first so the nearest kick-off is on top.
            sortWhereArgs = new String[] { "notstarted",
                    String.valueOf(Helpers.getUnixTime() - 7200) };
            sortWhere = "status_type=? AND start_ts>=?";
            sortSort = "sort_date ASC, start_ts ASC LIMIT " + 25;
        }

        mEventsCursor = mContentResolver.query(Events.CONTENT_URI.buildUpon()
                .appendPath("by-status").build(), Events.EventsQuery.PROJECTION, sortWhere,
                sortWhereArgs, sortSort);

        // Section indexes depend on the cursor just loaded and must be rebuilt after every query.
        calculateSectionHeaders();
    }

    /**
     * This is called when notifyAppWidgetViewDataChanged is called. If there is
     * a cursor then this needs to be closed and the data reloaded.
     * 
     * @see RemoteViewsFactory#onDataSetChanged()
     */
    @Override
    public void onDataSetChanged() {
        // The old cursor is closed before reloading so each refresh does not leak one; the section
        // maps are reset with it.
        if (mEventsCursor != null) {
            mEventsCursor.close();
            mEventsCursor = null;
            sectionsIndexer.clear();
            sectionsHeader.clear();
        }
        loadData();
    }

    /**
     * Returns the count of all rows (including headers).
     * 
     * @see android.widget.RemoteViewsService.RemoteViewsFactory#getCount()
     */
    @Override
    public int getCount() {
        // List rows are cursor rows plus one header per section, e.g. 3 events over 2 dates give 5
        // rows.
        return (mEventsCursor != null) ? mEventsCursor.getCount() + sectionsIndexer.size() : 0;
    }

    /**
     * Returns the id of the row (simple implementation).
     * 
     * @see android.widget.RemoteViewsService.RemoteViewsFactory#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        final long rowId;
        // Event rows use the database id in column 0 so ids stay stable across refreshes, as
        // hasStableIds promises; header rows use their list position.
        if (getItemViewType(position) == TYPE_NORMAL) {
            if (mEventsCursor != null) {
                // The list position is mapped back to a cursor row by subtracting the headers
                // above it.
                mEventsCursor.moveToPosition(getSectionForPosition(position));
                rowId = mEventsCursor.getInt(0);
            } else {
                rowId = getSectionForPosition(position);
            }
        } else {
            rowId = position;
        }
        return rowId;
    }

    /**
     * No-op.
     * 
     * @see android.widget.RemoteViewsService.RemoteViewsFactory#getLoadingView()
     */
    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    /**
     * Returns a RemoteViews representation of the data at the selected position
     * (row).
     * 
     * @see android.widget.RemoteViewsService.RemoteViewsFactory#getViewAt(int)
     */
    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remote = null;
        if (getItemViewType(position) == TYPE_NORMAL) {
            if (mEventsCursor != null) {
                // The cursor is shared, so it must be repositioned on every call before reading
                // columns.
                mEventsCursor.moveToPosition(getSectionForPosition(position));
                final int eventId = mEventsCursor.getInt(1);
                remote = new RemoteViews(mContext.getPackageName(), R.layout.widget_events_list_item);
                
                remote.setTextViewText(R.id.p1_name, mEventsCursor.getString(18));
                remote.setTextViewText(R.id.p1_score, mEventsCursor.getString(16));

                remote.setTextViewText(R.id.p2_name, mEventsCursor.getString(25));
                remote.setTextViewText(R.id.p2_score, mEventsCursor.getString(17));
                
                final int h1_started_ts = mEventsCursor.getInt(14);
                final int h2_started_ts = mEventsCursor.getInt(15);
                final long ts = mEventsCursor.getInt(10);
                
                final String status_type = mEventsCursor.getString(7);
                final int status_desc = mEventsCursor.getInt(8);
                final String shortStatus = Helpers.getShortEventStatus(status_type, status_desc, ts, false, h1_started_ts, h2_started_ts);
                    remote.setTextViewText(R.id.status,shortStatus);
                
                // Only a fill-in intent is set per row; the widget provider is expected to supply
                // the pending-intent template.
                remote.setOnClickFillInIntent(R.id.widget_item_container,
                        getEventItemClickIntent(eventId, mEventsCursor.getInt(38)));
                
                // Scores are hidden for matches not yet started and re-shown otherwise, since row
                // views may be reused.
                if("notstarted".equalsIgnoreCase(status_type)){
                	remote.setViewVisibility(R.id.p1_score, View.GONE);
                	remote.setViewVisibility(R.id.p2_score, View.GONE);
                }else {
                	remote.setViewVisibility(R.id.p1_score, View.VISIBLE);
                	remote.setViewVisibility(R.id.p2_score, View.VISIBLE);
				}
            }
        } else {
            // Header rows show the date of the first event in the section.
            remote = new RemoteViews(mContext.getPackageName(),
                    R.layout.widget_events_list_item_header);
            final String header = getHeader(position);
            remote.setTextViewText(R.id.date, header);
        }
        return remote;
    }

    /**
     * Returns the view types
     * 
     * @see android.widget.RemoteViewsService.RemoteViewsFactory#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        // Must match the two layouts returned by getViewAt (header and event row).
        return TYPE_COUNT;
    }

    /**
     * Returns true if the same id always refers to the same object.
     * 
     * @see android.widget.RemoteViewsService.RemoteViewsFactory#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Called when the host removes the <Code>RemoteViewFactory</Code>, in this
     * case, when the widget is removed. The cursor is closed and the indexes
     * are cleared.
     * 
     * @see android.widget.RemoteViewsService.RemoteViewsFactory#onDestroy()
     */
    @Override
    public void onDestroy() {
        if (mEventsCursor != null) {
            mEventsCursor.close();
            mEventsCursor = null;
            sectionsIndexer.clear();
            sectionsHeader.clear();
        }
    }

    /**
     * Computes the indexes for headers.
     */
    private final void calculateSectionHeaders() {
        if (mEventsCursor != null) {
            int commsSection = 0;
            String previousSection = "";

            sectionsIndexer.clear();
            sectionsHeader.clear();

            // Rewinds before iterating because the cursor may have been left anywhere by earlier
            // reads.
            mEventsCursor.moveToPosition(-1);
            // A header takes list position i plus the number of headers already placed; for days
            // A,A,B the headers land at 0 and 3, and rows at 1, 2 and 4.
            for (int i = 0; mEventsCursor.moveToNext(); i++) {
                final String fd_tod = mEventsCursor.getString(32);

                // A new section starts whenever column 32 differs from the previous row; the
                // cursor must be sorted so equal values are adjacent, else the same section
                // repeats.
                if (!fd_tod.equals(previousSection)) {
                    sectionsIndexer.put(i + commsSection, fd_tod);

                    // stores the date
                    final String tmp = mEventsCursor.getString(10);
                    // Column 10 is stored as the start time used to format the header date.
                    sectionsHeader.put(i + commsSection, tmp);

                    previousSection = fd_tod;
                    commsSection++;
                }
            }
        }
    }

    /**
     * Returns the view based on the position.
     * 
     * @param position
     *            the position at which we need to know which type to return
     * @return TYPE_HEADER if the position matches the one in
     *         <code>sectionsIndexer</code>, otherwise TYPE_NORMAL.
     */
    private final int getItemViewType(int position) {
        // A position is a header exactly when it is a key of sectionsIndexer, since only then does
        // getPositionForSection return a different value.
        return (position == getPositionForSection(position)) ? TYPE_NORMAL : TYPE_HEADER;
    }

    /**
     * Returns the position next to the section.
     * 
     * @param section
     *            the section
     * @return if the section provided is a key in <code>sectionsIndexer</code>,
     *         returns position of the next row, otherwise returns the position
     *         of the provided section
     */
    private final int getPositionForSection(int section) {
        return sectionsIndexer.containsKey(section) ? section + 1 : section;
    }

    /**
     * Returns the section base on the provided position.
     * 
     * @param position
     *            the position
     * @return the section for this position
     */
    private final int getSectionForPosition(int position) {
        // Counts the headers strictly before the position; keys are in ascending insertion order,
        // so the loop can stop at the first key not below it. Example with headers at 0 and 3:
        // position 4 gives offset 2 and cursor row 2.
        int offset = 0;
        Set<Integer> mSectionNumbers = sectionsIndexer.keySet();
        for (Integer i : mSectionNumbers) {
            if (position <= i) {
                break;
            }
            offset++;
        }
        return position - offset;
    }

    /**
     * Returns the formatted date header for the position passed in.
     * 
     * @param position
     *            the position of the item which header we should retrieve
     * @return a formatted date
     */
    private final String getHeader(int position) {
        final Resources r = mContext.getResources();
        final SimpleDateFormat sdf = new SimpleDateFormat(
                r.getString(R.string.date_format_extrashort));

        // get stored date
        final String d = sectionsHeader.get(position);
        // The stored value is in seconds, hence multiplied by 1000 for Date; a non-numeric value
        // throws NumberFormatException.
        long ts = Long.valueOf(d);
        return sdf.format(new Date(ts * 1000));
    }

    /**
     * Creates an Intent to open the event ({@link EventActivity} on phones,
     * {@link EventsByDateActivity} on two-pane devices) and fills it with the
     * relevant data.
     * 
     * @param eventId
     *            the event id
     * @param sp_tid
     *            the tournament id
     * @return the built intent
     */
    private final Intent getEventItemClickIntent(int eventId, int sp_tid) {
        // Two-pane devices open the date list with the event selected instead of the single event
        // screen.
        final boolean dual = mContext.getResources().getBoolean(R.bool.has_two_panes);

        Intent intent;
        if (!dual) {
            final Bundle b = new Bundle();
            b.putInt("eid", eventId);
            b.putString("object", "event");
            b.putString("object_id", String.valueOf(eventId));
            b.putInt("sp_tid", sp_tid);
            b.putBoolean("track_open", true);
            b.putBoolean("sf_widget", true);

            intent = new Intent();
            intent.setClass(mContext, EventActivity.class);
            intent.putExtras(b);
        } else {
            intent = new Intent();
            intent.setClass(mContext, EventsByDateActivity.class);
            intent.putExtra("eid", eventId);
            intent.putExtra("sp_tid", sp_tid);
            // NEW_TASK is set here only; the phone intent carries no flags of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
