package com.privania.android.utils.ads;

import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the ad state of the screens. The ad service is not part of this build, so no ad is ever
 * visible: isAdsVisible answers false and the container is kept collapsed.
 */
public class AdManager {

	private boolean mHasTwoPanes;
	private ViewGroup mContainer;

	/** Would start an ad session; there is no ad service to start. */
	public void onActivityStart() {
	}

	public boolean isAdsVisible() {
		return false;
	}

	public void showAds(ViewGroup container, boolean hasTwoPanes) {
		mContainer = container;
		mHasTwoPanes = hasTwoPanes;
		hideAds();
	}

	public void hideAds() {
		if (mContainer != null) {
			mContainer.removeAllViews();
			mContainer.setVisibility(View.GONE);
		}
	}

	public void setHasTwoPanes(boolean hasTwoPanes) {
		mHasTwoPanes = hasTwoPanes;
	}

	public void setTwoPanes(boolean hasTwoPanes) {
		setHasTwoPanes(hasTwoPanes);
	}

	public void release() {
		mContainer = null;
	}
}
