/*
 * Loads the match event row for the id passed as "eid", keeps some of its ids in a Bundle, and
 * builds a ViewPager with a title indicator around an adapter that subclasses supply. onPrepare
 * shows progress and starts the query, and onQueryComplete stores cursorData. showContent then
 * runs setupPager before the base content is shown, and setupPager restores the saved page.
 */
package com.privania.android.ui.analysis;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.db.events.MatchEventsProjection;
import com.privania.android.db.ContentCallback;
import com.privania.android.db.DbQuery;
import com.privania.android.ui.content.ContentType;
import com.privania.android.ui.content.ContentView;
import com.privania.android.ui.views.pager.indicator.TitlePageIndicator;

public abstract class AnalysisPagerFragment extends ContentView implements ContentCallback {
	
	protected int episodeId = 0;
	protected Bundle cursorData = null;
	ViewPager pager;
	
	public AnalysisPagerFragment(Context context, ContentType type) {
		super(context);
		setContentType(type);
	}
	
	@Override
	public void onPrepare(Bundle extras) {
		super.onPrepare(extras);
		
		this.episodeId = getIntExtra("eid", 0);
		
		// Query
		showProgress();
		// The query id is only a tag; onQueryComplete acts only when the same value comes back.
		new DbQuery(Privania.getAppContext(), this).query(
				350000000, 
				MatchEventsContract.eventUriById(String.valueOf(episodeId)), 
				MatchEventsProjection.eventProjection, null, null, null);
	}
	
	@Override
	public void saveState(Bundle extras) {
		super.saveState(extras);
		
		extras.putInt("eid", episodeId);
	}
	
	@Override
	public void onQueryComplete(int queryId, Object data, Cursor cursor) {
		switch (queryId) {
			case 350000000: {
				// Exactly one row is required; otherwise the error shows and cursorData stays
				// null, so showContent builds nothing.
				if (cursor == null || cursor.isClosed() || cursor.getCount() != 1) {
					showError(R.string.error_unknown);
					return;
				}
				cursor.moveToFirst();
				
				// MÃ¡sold le adatokat
				final Bundle b = new Bundle();
				// Columns are read by position, so these indexes depend on the order of
				// MatchEventsProjection.eventProjection.
				b.putInt("eid", cursor.getInt(1));
				b.putInt("pid_1", cursor.getInt(11));
				b.putInt("pid_2", cursor.getInt(14));
				
				cursorData = b;
				
				showContent();
				
				break;
			}
		}
	}
	
	@Override
	protected void showContent() {
		// Without data, or once detached, neither the pager nor the base content is shown.
		if(isDetached() || cursorData == null) {
			return;
		}
		
		setupPager();
		
		super.showContent();
	}
	
	protected abstract PagerAdapter createPagerAdapter();
	
	/**
	 * Az alap oldalak felallitasa.
	 */
	protected void setupPager() {
		// A set pager means setup already ran, so later calls neither reinflate nor attach a
		// second adapter.
		if(pager != null || isDetached()) {
			return;
		}
		
		View rootView = getRootView();
		// When the layout already holds the pager, inflation and adapter wiring below are skipped
		// and only the saved page is restored.
		boolean adapterAvailable = (rootView.findViewById(R.id.analysis_pager) != null);
		if(!adapterAvailable) {
			ViewGroup viewGroup = getContentContainer();
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.activity_helper_content_analysis_default, viewGroup, true);
		}
		
		pager = (ViewPager)rootView.findViewById(R.id.analysis_pager);
		TitlePageIndicator titlePageIndicator = (TitlePageIndicator)rootView.findViewById(R.id.analysis_pager_indicator);
		
		// Check
		if(pager == null) {
			// Both views must exist after the optional inflation; a layout without them fails here
			// instead of with a NullPointerException below.
			throw new Resources.NotFoundException("Nincs meg az alap ViewPager [R.id.analysis_pager]");
		}
		if(titlePageIndicator == null) {
			throw new Resources.NotFoundException("Nincs meg az alap ViewPagerIndicator [R.id.analysis_pager_indicator]");
		}
		
		if(!adapterAvailable) {
			// Adapter
			PagerAdapter pagerAdapter = createPagerAdapter();
			// Runs before the indicator is bound, so subclasses can adjust the adapter first.
			onPagerAttached(pagerAdapter);
			
			// Beallitas
			titlePageIndicator.setViewPager(pager);
			titlePageIndicator.setAdapter(pagerAdapter);
			
			// Figyeljuk a valtozasokat a pager oldalan
			final PagerPageChangeListener pageChangeListener = new PagerPageChangeListener(this);
			titlePageIndicator.setOnPageChangeListener(pageChangeListener);
			
			// Cache
			pager.setOffscreenPageLimit(2);
		}
		
		// Ha uj tortenes, vagy ,,forgatas'' miatt eltunt a pager, akkor iderakjuk ujra 
		// arra az oldalra, amin menteskor volt
		if(getSavedPosition() >= 0) {
			// Only a saved position of zero or more moves the pager; a negative value leaves the
			// current page.
			pager.setCurrentItem(getSavedPosition());
		}
	}
	
	protected void onPagerAttached(PagerAdapter adapter) {
		
	}
	
}
