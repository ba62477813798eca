package com.privania.android.ui.activities.phone;

import com.privania.android.R;
import com.privania.android.ui.activities.SystemFragmentHost;

/**
 * The main screen on one-pane devices: drawer and one content pane.
 */
public class MainActivityPhone extends SystemFragmentHost {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_main_onepane;
	}
}
