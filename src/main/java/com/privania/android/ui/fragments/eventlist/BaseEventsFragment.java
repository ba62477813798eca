/*
 * Base for event list fragments that read match events from a local provider and group them under
 * headers. It keeps the selected list filter, which is restored in onCreate and saved on state
 * save. Menu items switch the filter, and reload then rebuilds the loaders and the menu. Phone
 * taps open EventActivityPhone with values read by column index from the current cursor row.
 * Tablet taps, auto-selection and date picks are local broadcasts. Subclasses supply the query,
 * loader ids and whether filtering is enabled.
 */
package com.privania.android.ui.fragments.eventlist;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter2;
import com.privania.android.events.HeaderView;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.activities.HostActivity;
import com.privania.android.ui.activities.phone.EventActivityPhone;
import com.privania.android.ui.fragments.ObservableListFragment;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;
import com.privania.android.utils.SettingsStore;
import com.wdullaer.materialdatetimepicker.date.f;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEventsFragment extends ObservableListFragment implements f {

    /**
     * Filter codes match the menu items: 1 all, 2 live, 3 important, 4 finished, 5 not started.
     */
    private int selectedFilter = 1;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedFilter = getIntPref("filtere", 1);
        // Live, finished and not-started filters are hidden from the menu when filtering is
        // disabled, so a restored 2, 4 or 5 is reset to 1 (all). Important (3) is kept.
        if (!isFilterEnabled() && (selectedFilter == 2 || selectedFilter == 4 || selectedFilter == 5)) {
            selectedFilter = 1;
        }
    }

    /**
     * Starts the followed events sync when the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        syncEvents();
    }

    protected void syncEvents() {
        Log.i("PRIVANIA", "====== EVENT FOLLOW SYNC ==========");
        // The sync runs only when the boolean setting "sync_ufe" is true; task 7 is the sync task.
        if (SettingsStore.getBoolean2(getActivity(), "sync_ufe", false)) {
            Log.i("PRIVANIA", "STARTED");
            startTask(7);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("filtere", selectedFilter);
    }

    @Override
    protected int getMenuRes() {
        return R.menu.events_list;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu.findItem(R.id.game_filter) != null) {
            // The item for the active filter is disabled so it cannot be picked again. An unknown
            // code leaves every item enabled.
            switch (selectedFilter) {
                case 1:
                    menu.findItem(R.id.game_filter_all).setEnabled(false);
                    break;
                case 2:
                    menu.findItem(R.id.game_filter_live).setEnabled(false);
                    break;
                case 3:
                    menu.findItem(R.id.game_filter_important).setEnabled(false);
                    break;
                case 4:
                    menu.findItem(R.id.game_filter_finished).setEnabled(false);
                    break;
                case 5:
                    menu.findItem(R.id.game_filter_notstarted).setEnabled(false);
                    break;
                default:
                    break;
            }

            if (!isFilterEnabled()) {
                menu.findItem(R.id.game_filter_live).setVisible(false);
                menu.findItem(R.id.game_filter_finished).setVisible(false);
                menu.findItem(R.id.game_filter_notstarted).setVisible(false);
            }
        }

        // Icons are tinted whether or not the filter menu is present.
        tintMenuIcons(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_select_date:
                showDatePicker();
                break;
            case R.id.game_filter_all:
                setFilter(1);
                break;
            case R.id.game_filter_important:
                setFilter(3);
                break;
            case R.id.game_filter_finished:
                setFilter(4);
                break;
            case R.id.game_filter_live:
                setFilter(2);
                break;
            case R.id.game_filter_notstarted:
                setFilter(5);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onCursorLoaded(Loader loader, Cursor cursor) {
        super.onCursorLoaded(loader, cursor);
        // Only lists with filtering enabled auto-select. The first row's eid (column 1) is
        // broadcast with auto_select set, so a listener can show that event without a tap. An
        // empty, null or closed cursor sends nothing.
        if (isFilterEnabled()) {
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                cursor.moveToFirst();

                try {
                    final Intent intent = new Intent("la_event");
                    intent.putExtra("eid", cursor.getInt(1));
                    intent.putExtra("auto_select", true);
                    // Any exception here, for example from reading the cursor, is swallowed, so a
                    // failed auto-select never breaks loading.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                } catch (Exception e) {
                }


            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Relies on the adapter having moved this cursor to the clicked row before the column
        // reads below.
        final Cursor cursor = getCursor();
        boolean isTablet = ((HostActivity) getActivity()).isTablet();
        // On phones a new EventActivityPhone is started with the event's details. On tablets only
        // the eid is broadcast as "la_event" so the host can show the event next to the list.
        if (!isTablet) {
            Resources res = getActivity().getResources();
            final Intent intent = new Intent();
            intent.setClass(getActivity(), EventActivityPhone.class);
            intent.putExtra("eid", cursor.getInt(1));
            intent.putExtra("sp_tid", cursor.getInt(2));
            intent.putExtra("pid_1", cursor.getInt(11));
            intent.putExtra("pid_2", cursor.getInt(14));
            // Team names are taken by AppUtils.getFirstNonEmptyString from columns 40/38 (home)
            // and 46/44 (visitor), with the default names from resources as the last argument.
            intent.putExtra("t1_p_name", AppUtils.getFirstNonEmptyString(cursor, 40, 38,
                    res.getString(R.string.team_home_name_default)));
            intent.putExtra("t2_p_name", AppUtils.getFirstNonEmptyString(cursor, 46, 44,
                    res.getString(R.string.team_visitor_name_default)));
            intent.putExtra("prop_livestats", cursor.getInt(36));
            intent.putExtra("status_type", cursor.getString(8));
            intent.putExtra("start_ts", cursor.getInt(10));
            startActivity(intent);
        } else {
            final Intent intent = new Intent("la_event");
            intent.putExtra("eid", cursor.getInt(1));
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    @Override
    protected int getLoaderId() {
        // One fixed loader id for every base list; subclasses override it to keep their loaders
        // apart.
        return 300000000;
    }

    @Override
    protected Uri getDataUri() {
        return MatchEventsContract.eventsUri();
    }

    @Override
    protected BaseCursorAdapter2 createAdapter() {
        return new HeaderView(getActivity(),
                R.layout.events_list_item, null,
                R.layout.events_list_header_groupby_tournament,
                2);
    }

    @Override
    protected String getJsonArrayKey() {
        return "events";
    }

    @Override
    protected int getCacheTtl() {
        return 60;
    }

    @Override
    protected void onDataReceived(JSONObject json) throws JSONException {
        DbQuery dbQuery = new DbQuery(Privania.getAppContext(), this);
        final ArrayList opsAll = new ArrayList<>();
        MatchEventsContract.addEventOperations(json.getJSONArray("events"), opsAll);
        dbQuery.startBatch(900001, "com.privania.android", opsAll);
    }

    protected int getFilter() {
        return selectedFilter;
    }

    protected boolean isFilterEnabled() {
        // Off by default; subclasses that allow live, finished and not-started filters return
        // true.
        return false;
    }

    @Override
    protected void reload() {
        // Old loaders are destroyed first so that super.reload starts a fresh query with the new
        // filter's loader id and selection. The options menu is then rebuilt so the disabled item
        // follows the new filter.
        destroyLoaders();
        super.reload();
        getActivity().supportInvalidateOptionsMenu();
    }

    protected void setFilter(int filter) {
        selectedFilter = filter;
        reload();
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date in the app's dialog theme; this fragment is its
        // date-set callback.
        com.wdullaer.materialdatetimepicker.date.b_2 picker = com.wdullaer.materialdatetimepicker.date.b_2.a(this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), ThemeHelper.getDialogThemeStyle(getActivity()));
        picker.show(getActivity().getFragmentManager(), "DatePickerDialog");
    }

    @Override
    public void a(com.wdullaer.materialdatetimepicker.date.b_2 view, int year, int monthOfYear, int dayOfMonth) {
        final Intent intent = new Intent("la_date_selected");
        intent.putExtra("year", year);
        intent.putExtra("month", monthOfYear);
        intent.putExtra("day", dayOfMonth);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

}
