/*
 * Pages through 121 days centred on today. initTimestamps fills a static array with local-midnight
 * epoch seconds, from 60 days back to 60 days ahead, so index 60 is today. createFragment gives
 * each page a since/until range covering its day. Titles are the today, yesterday or tomorrow
 * labels, or else a short date. The array and the date format are static, so each construction
 * refreshes them for every instance.
 */
package com.privania.android.game.pager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.privania.android.R;
import com.privania.android.ui.fragments.eventlist.UserDayEventsFragment;
import com.privania.android.ui.views.pager.indicator.PagerTitleProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePagerAdapter extends FragmentStatePagerBase implements PagerTitleProvider {

    /**
     * Static and replaced by each constructor with the current locale's short-day pattern.
     */
    private static DateFormat dateFormat;

    private final Context context;

    private final Bundle baseArgs;

    /**
     * 60 past days, today, then 60 future days.
     */
    private static final int[] timestamps = new int[121];

    public DatePagerAdapter(Context context, FragmentManager fm) {
        this(context, fm, null);
    }

    public DatePagerAdapter(Context context, FragmentManager fm, Bundle args) {
        super(fm);
        this.context = context;
        this.baseArgs = args;
        Resources res = context.getResources();
        dateFormat = new SimpleDateFormat(res.getString(R.string.date_format_short_day), Locale.getDefault());
        initTimestamps();
    }

    @Override
    public Fragment createFragment(int position) {
        UserDayEventsFragment fragment = new UserDayEventsFragment();
        Bundle args = null;
        if(baseArgs!=null){
            args = new Bundle(baseArgs);
        } else {
            args = new Bundle();
        }
        args.putInt("since", timestamps[position]);
        if(position<timestamps.length-1){
            // A day ends one second before the next midnight, which also covers 23- or 25-hour
            // days. For example, since 1000 with the next entry 87400 gives until 87399. The last
            // page has no next entry, so it adds 86399, one second short of 24 hours.
            args.putInt("until", timestamps[position+1]-1);
        } else {
            args.putInt("until", timestamps[position]+86399);
        }
        if(position==60)
            args.putBoolean("today", true);

        fragment.setRetainInstance(true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return timestamps.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;
        if(position==60) {
            title = context.getString(R.string.date_today);
        } else if(position==59) {
            title = context.getString(R.string.date_yesterday);
        } else if(position==61) {
            title = context.getString(R.string.date_tomorrow);
        } else {
            // Seconds are widened to long before multiplying by 1000, so the millisecond value
            // does not overflow an int.
            title = dateFormat.format(new Date((long)timestamps[position]*1000));
        }
        return title;
    }

    @Override
    public String getTitle(int position) {
        return getPageTitle(position).toString();
    }

    public int getTodayIndex() {
        return 60;
    }

    public int indexOfDate(Date date) {
        int idx;
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTime(date);
        // Fast path when the date is exactly today's local midnight.
        if(timestamps[60]==(int)(c.getTimeInMillis()/1000))
            return 60;
        Calendar c1 = Calendar.getInstance(Locale.getDefault());
        Calendar c2 = Calendar.getInstance(Locale.getDefault());
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);
        c2.set(Calendar.HOUR_OF_DAY, 0);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MILLISECOND, 0);
        // Steps outward one day at a time in both directions. A match needs the exact midnight
        // instant, so any other time of day falls through to today's index.
        idx = 1;
        for(; idx<=60; idx++){
            c1.add(Calendar.DAY_OF_MONTH, -1);
            c2.add(Calendar.DAY_OF_MONTH, 1);
            if(date.compareTo(c1.getTime())==0){
                return 60-idx;
            } else if(date.compareTo(c2.getTime())==0){
                return 60+idx;
            }
        }
        return 60;
    }

    private void initTimestamps() {
        Calendar c1 = Calendar.getInstance(Locale.getDefault());
        Calendar c2 = Calendar.getInstance(Locale.getDefault());
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);
        c2.set(Calendar.HOUR_OF_DAY, 0);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MILLISECOND, 0);
        // Midnight is stored as whole seconds in an int.
        timestamps[60] = (int)(c1.getTimeInMillis()/1000);
        for(int i = 1; i<=60; i++){
            c1.add(Calendar.DAY_OF_MONTH, -1);
            c2.add(Calendar.DAY_OF_MONTH, 1);
            // Stepping by calendar day keeps every entry on local midnight, even across
            // daylight-saving changes.
            timestamps[60-i] = (int)(c1.getTimeInMillis()/1000);
            timestamps[60+i] = (int)(c2.getTimeInMillis()/1000);
        }
    }
}
