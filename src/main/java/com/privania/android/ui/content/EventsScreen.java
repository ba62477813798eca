/*
 * Shows events one date per page in a ViewPager with a title indicator, inflating its layout into
 * the content container. onCreate builds the pager and then registers for local date-selected
 * broadcasts, and clearContent undoes both, so the two must stay paired. DateSelectReceiver passes
 * each broadcast to handleBroadcast, which finds that day's page in the DatePagerAdapter and moves
 * to it. Subclasses can change the adapter, the first page, the offscreen limit and a hook that
 * runs once the views are found.
 */
package com.privania.android.ui.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.game.pager.DatePagerAdapter;
import com.privania.android.ui.activities.HostActivity;
import com.privania.android.ui.views.pager.indicator.TitlePageIndicator;

import java.util.Calendar;

public class EventsScreen extends ContentView {

	/**
	 * Built with this screen, so the same instance is registered in onCreate and unregistered in
	 * clearContent.
	 */
	private final BroadcastReceiver dateReceiver = new DateSelectReceiver(this);
	private final IntentFilter dateFilter;

	protected ViewPager pager;
	private TitlePageIndicator pageIndicator;

	public EventsScreen(Context context) {
		super(context);
		setContentType(ContentType.EVENTS);
		
		dateFilter = new IntentFilter();
		dateFilter.addAction("la_date_selected");
		Privania.getAnalytics().trackScreen(context,"Events");

	}

	@Override
	public void onCreate(Bundle extras) {
		super.onCreate(extras);
		setUpPager();
		LocalBroadcastManager.getInstance(context).registerReceiver(dateReceiver, dateFilter);
	}
	
	@Override
	public void clearContent() {
		showProgress();
		// Marked detached first, so setUpPager cannot rebuild views while they are being torn
		// down.
		markDetached();
		if (pageIndicator != null) {
			pageIndicator.setOnPageChangeListener(null);
			pageIndicator.setViewPager(null);
		}
		if (pager != null) {
			pager.setAdapter(null);
		}
		pageIndicator = null;
		pager = null;
		// Undoes the registration from onCreate, so broadcasts no longer call into a cleared
		// screen.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(dateReceiver);
		super.clearContent();
	}

	protected PagerAdapter createPagerAdapter() {
		return new DatePagerAdapter(context, ((HostActivity) context).getSupportFragmentManager());
	}

	@Override
	public int getTitleResId() {
		return R.string.label_my_games;
	}
	
	@Override
	public String getSubtitle() {
		return "privania";
	}

	@Override
	public int getRequestCode() {
		return 100;
	}

	@Override
	protected int getSavedPosition() {
		// Returns -1 when there is no pager, which is before setUpPager or after clearContent.
		return pager != null ? pager.getCurrentItem() : -1;
	}

	/**
	 * Shows the initial page: the saved position if there is one, otherwise the adapter's default page
	 *
	 * @param adapter
	 *            The adapter of the ViewPager, must be {@link DatePagerAdapter}
	 */
	protected void showInitialPage(PagerAdapter adapter) {
		if (getSavedItem() >= 0) {
			pager.setCurrentItem(getSavedItem());
		}
		else {
			// This cast only holds for a DatePagerAdapter, which is why TodayEventsScreen
			// overrides this method.
			pager.setCurrentItem(((DatePagerAdapter) adapter).getTodayIndex());
		}
	}

	/**
	 * Returns how many fragments will be kept alive and preloaded
	 */
	protected int getOffscreenLimit() {
		return 1;
	}

	void handleBroadcast(String action, Bundle extras) {
		switch (action) {
			case "la_date_selected":
				if (pager != null) {
					Calendar cl = Calendar.getInstance();
					// Missing extras fall back to the given defaults. The month goes straight to
					// Calendar, which counts months from zero, so senders must use the same
					// numbering.
					cl.set(extras.getInt("year", 2015), extras.getInt("month", 1), extras.getInt("day", 1), 0, 0, 0);
					cl.set(Calendar.HOUR_OF_DAY, 0);
					cl.set(Calendar.MINUTE, 0);
					cl.set(Calendar.SECOND, 0);
					// Calendar.getInstance() keeps the current milliseconds, and the six-argument
					// set leaves them in place. Clearing them gives exact midnight for the date
					// lookup.
					cl.set(Calendar.MILLISECOND, 0);
					DatePagerAdapter ad = (DatePagerAdapter) pager.getAdapter();
					int index = ad.indexOfDate(cl.getTime());
					// Moves through the indicator, which setUpPager bound to this pager.
					pageIndicator.setCurrentItem(index);
				}
				break;
		}
	}

	private void setUpPager() {
		if (pager == null && !isDetached()) {
			boolean inflated = false;
			View root = getRootView();
			// Inflates only when the pager is not in the view tree yet. Otherwise the existing
			// views are reused and keep whatever adapter they already have.
			if (root.findViewById(R.id.events_pager) == null) {
				ViewGroup vg = getContentContainer();
				LayoutInflater inflater = LayoutInflater.from(context);
				inflater.inflate(R.layout.activity_helper_content_events, vg, true);
				inflated = true;
			}

			pager = (ViewPager) root.findViewById(R.id.events_pager);
			pageIndicator = (TitlePageIndicator) root.findViewById(R.id.events_pager_indicator);

			if (pager == null) {
				throw new Resources.NotFoundException("Nincs meg az alap ViewPager [R.id.events_pager]");
			}
			if (pageIndicator == null) {
				throw new Resources.NotFoundException("Nincs meg az alap ViewPagerIndicator [R.id.events_pager_indicator]");
			}

			onPagerReady();

			// The adapter is installed only after a fresh inflate, and only if the screen was not
			// detached in the meantime, for example by the hook above.
			if (inflated && !isDetached()) {
				PagerAdapter adapter = createPagerAdapter();
				pageIndicator.setViewPager(pager);
				pageIndicator.setAdapter(adapter);
				pager.setOffscreenPageLimit(getOffscreenLimit());
				showInitialPage(adapter);
			}
		}
	}

	protected void onPagerReady() {
	}

}
