/*
 * Keeps a BaseListAdapter's section maps in step with its cursor. A change rebuilds them; an
 * invalidation clears the position and type maps.
 */
package com.privania.android.adapters;

import android.database.DataSetObserver;

class SectionDataObserver extends DataSetObserver {

	final BaseListAdapter adapter;

	SectionDataObserver(final BaseListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		adapter.rebuildSections();
	}

	@Override
	public void onInvalidated() {
		adapter.cursorPositions.clear();
		adapter.viewTypes.clear();
	}
}
