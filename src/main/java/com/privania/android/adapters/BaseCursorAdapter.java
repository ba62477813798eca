/*
 * Thin abstract layer over BaseListAdapter that passes both constructors and the header init and
 * bind hooks through unchanged. Unlike the parent, which treats position 0 as a header position,
 * it reports no position as one.
 */
package com.privania.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

public abstract class BaseCursorAdapter extends BaseListAdapter {

	public BaseCursorAdapter(final Context context, final int itemLayoutId,
			final Cursor cursor, final boolean hasHeaderRow,
			final int headerLayoutId, final int textColumn) {
		super(context, itemLayoutId, cursor, hasHeaderRow, headerLayoutId, textColumn);
	}

	public BaseCursorAdapter(final Context context, final int itemLayoutId,
			final Cursor cursor, final boolean hasHeaderRow) {
		super(context, itemLayoutId, cursor, hasHeaderRow);
	}

	@Override
	protected void initHeaderView(final View view) {
		super.initHeaderView(view);
	}

	@Override
	protected void bindHeaderView(final View view, final Context context,
			final Cursor cursor) {
		super.bindHeaderView(view, context, cursor);
	}

	/**
	 * Replaces the parent's rule that position 0 is a header, so isHeaderPosition is false for
	 * every position.
	 */
	@Override
	public boolean isHeaderPosition(final int position) {
		return false;
	}
}
