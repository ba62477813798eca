/*
 * Supplies a pager of 361 day pages, from 180 days back to 180 days ahead, with today in the
 * middle at index 180. The constructor loads the localized labels and fills a static array of
 * local midnights. getItem gives each page a new fragment whose arguments carry that day in
 * yyyy-MM-dd form and the timezone offset. getPageTitle shows Yesterday, Today and Tomorrow for
 * the three middle pages and the short day format for all others. The date array and formatters
 * are static, so each new adapter rebuilds them for every instance.
 */
package com.privania.android.adapter;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.fragment.EventsListByDateFragment;
import com.privania.android.game.pager.FragmentStatePagerBase;
import com.viewpagerindicator.TitleProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * PagerAdapter representing the sections of the events list by date.
 * 
 */
public class EventsListByDateAdapter extends FragmentStatePagerBase implements TitleProvider {
	
	/** depth of past / future (kind of days) */
	public static final int sDAYS_DEPTH = 180;
	
    /**
     * Equals 2 * sDAYS_DEPTH + 1: 180 past days, today, and 180 future days.
     */
    private static final int daysSize = 361;
    private static DateFormat sDateFormat;
    private static Date[] dates = new Date[daysSize];
    
    private static String sYesterday;
    private static String sToday;
    private static String sTomorrow;

    private final Bundle mArguments;
    private final int mTimezoneOffset;
    private static final DateFormat sDateFormatParam = new SimpleDateFormat("yyyy-MM-dd");
    
    public EventsListByDateAdapter(FragmentManager fm, Bundle arguments, Date selectedDay, int tz) {
        super(fm);
        
        mArguments = arguments;
        mTimezoneOffset = tz;
        
        Resources r = Application.getAppContext().getResources();
        
        sDateFormat = new SimpleDateFormat(r.getString(R.string.date_format_short_day));
        sYesterday = r.getString(R.string.date_yesterday);
        sToday = r.getString(R.string.date_today);
        sTomorrow = r.getString(R.string.date_tomorrow);
        
        prepareDates();
    }

    @Override
    public Fragment createFragment(int position) {
        EventsListByDateFragment ef = new EventsListByDateFragment();
        Bundle args;
        if (mArguments != null) {
        	// Copies the caller's bundle, so the per-page keys added below never leak into the
        	// shared arguments or into other pages.
        	args = new Bundle(mArguments);
        } else {
        	args = new Bundle();
        }
        args.putString("eventsByDate", sDateFormatParam.format(dates[position]));
        args.putInt("tzOffset", mTimezoneOffset);
        // Only the middle page is marked with the today flag.
        if (position == sDAYS_DEPTH) {
        	args.putBoolean("today", true);
        }
        ef.setArguments(args);
        return ef;
    }

    @Override
    public int getCount() {
        return daysSize;
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	return position == sDAYS_DEPTH ? sToday 
    			: (position == (sDAYS_DEPTH - 1) ? sYesterday 
    					: (position == (sDAYS_DEPTH + 1) ? sTomorrow : sDateFormat.format(dates[position])));
    }
    
    @Override
    public String getTitle(int position) {
    	return getPageTitle(position).toString();
    }
    
    private void prepareDates() {
    	// Two calendars walk outward from today in opposite directions. Both start at local
    	// midnight so every stored Date is the start of its day.
    	Calendar calPast = Calendar.getInstance();
    	Calendar calFuture = Calendar.getInstance();
    	
    	calPast.set(Calendar.HOUR_OF_DAY, 0);
    	calPast.set(Calendar.MINUTE, 0);
    	calPast.set(Calendar.SECOND, 0);
    	calPast.set(Calendar.MILLISECOND, 0);
    	
    	calFuture.set(Calendar.HOUR_OF_DAY, 0);
    	calFuture.set(Calendar.MINUTE, 0);
    	calFuture.set(Calendar.SECOND, 0);
    	calFuture.set(Calendar.MILLISECOND, 0);
    	
    	dates[sDAYS_DEPTH] = calPast.getTime();
    	
    	// Each step i fills the slots i away from the middle. For i=1, index 179 gets yesterday
    	// and index 181 gets tomorrow; after i=180, indexes 0 and 360 are filled. Calendar.add
    	// handles month and year rollover.
    	for (int i = 1; i <= sDAYS_DEPTH; i++) {
        	// Put date into array
        	// past
        	calPast.add(Calendar.DATE, -1);
        	dates[sDAYS_DEPTH - i] = calPast.getTime();
        	
        	// future
        	calFuture.add(Calendar.DATE, 1);
        	dates[sDAYS_DEPTH + i] = calFuture.getTime();
    	}
    }
    
}
