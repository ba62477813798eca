/*
 * A fallback screen for the unknown content type that shows the no-data error each time it starts,
 * instead of any content.
 */
package com.privania.android.ui.content;

import android.content.Context;

import com.privania.android.R;

public class EmptyScreen extends ContentView {

	public EmptyScreen(Context context) {
		super(context);
		setContentType(ContentType.UNKNOWN);
	}

	@Override
	public void onStart() {
		super.onStart();
		showError(R.string.nodata_noinfo);
	}
}
