package com.privania.android.ui.activities_pro.phone;

import android.os.Bundle;

import com.privania.android.ui.activities_pro.ProActivityBase;

/**
 * Phone twin of AnalysisActivityTablet: it is the one-pane screen, so a chosen page opens in place.
 */
public class AnalysisActivityPhone extends ProActivityBase {

	@Override
	protected boolean isTabletMode() {
		return false;
	}

	@Override
	protected void launchPhoneActivity(Bundle extras) {
		showAnalysis(extras);
	}
}
