/*
 * Activity whose own code only picks the single-fragment layout; all other behaviour comes from
 * BaseFragmentActivity.
 */
package com.privania.android.ui.activities.phone;

import com.privania.android.R;
import com.privania.android.ui.activities.BaseFragmentActivity;

public class CategoryActivityPhone extends BaseFragmentActivity {

    @Override protected int getLayoutResId() { return R.layout.activity_simple_fragment; }


}
