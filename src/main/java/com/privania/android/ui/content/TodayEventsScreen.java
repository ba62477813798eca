/*
 * An events screen that pages through a FilterPagerAdapter built with an empty bundle. It always
 * opens on page 1, ignores any saved position and asks for an offscreen limit of 0 instead of the
 * base screen's 1.
 */
package com.privania.android.ui.content;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.privania.android.R;
import com.privania.android.game.pager.FilterPagerAdapter;
import com.privania.android.ui.activities.HostActivity;

public class TodayEventsScreen extends EventsScreen {

	public TodayEventsScreen(Context context) {
		super(context);
		setContentType(ContentType.EVENTS_TODAY);
	}

	@Override
	public int getTitleResId() {
		return R.string.label_my_games;
	}

	@Override
	protected PagerAdapter createPagerAdapter() {
		return new FilterPagerAdapter(context, ((HostActivity) context).getSupportFragmentManager(), new Bundle());
	}

	@Override
	protected void showInitialPage(PagerAdapter adapter) {
		if (pager != null) {
			pager.setCurrentItem(1);
		}
	}

	@Override
	protected void onPagerReady() {
	}

	@Override
	protected int getOffscreenLimit() {
		return 0;
	}
	
	@Override
	public void clearContent() {
		// Must run before super.clearContent, which sets pager to null. Here the card_container
		// view is removed from the pager's parent.
		if (pager != null) {
			ViewGroup vg = (ViewGroup)pager.getParent();
			View el = vg.findViewById(R.id.card_container);
			if (el!=null) {
				vg.removeView(el);
			}
		}
		super.clearContent();
	}

	@Override
	public String getSubtitle() {
		return "privania";
	}

	@Override
	public int getRequestCode() {
		return 102;
	}

}
