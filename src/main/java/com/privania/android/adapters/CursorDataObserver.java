/*
 * DataSetObserver that mirrors cursor events into a BaseCursorAdapter2. A change sets its
 * dataValid flag and notifies listeners; an invalidation clears the flag and notifies them of the
 * invalidation.
 */
package com.privania.android.adapters;

import android.database.DataSetObserver;

class CursorDataObserver extends DataSetObserver {

    final BaseCursorAdapter2 adapter;

    CursorDataObserver(final BaseCursorAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.dataValid = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        adapter.dataValid = false;
        adapter.notifyDataSetInvalidated();
    }

}
