package com.privania.android.ui.activities.tablet;

import android.support.v4.app.Fragment;

import com.privania.android.R;
import com.privania.android.ui.activities.phone.CategoryActivityPhone;

/**
 * Tablet twin of CategoryActivityPhone: the country list stays in the first pane and the chosen
 * category's list opens in the second one.
 */
public class CategoryActivityTablet extends CategoryActivityPhone {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_category_twopane;
	}

	@Override
	protected void showFragment(Fragment fragment, boolean addToBackstack) {
		if (!addToBackstack) {
			super.showFragment(fragment, false);
		} else {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.secondary_fragment_container, fragment, "frg_cat_sec").commit();
		}
	}
}
