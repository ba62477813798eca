package com.privania.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

/**
 * Cursor list grouped by a column (adapters.BaseListAdapter) under the older hook names: a title
 * row from groupLayout starts each group (initTitleTags / bindTitle), the rows use initViewTags /
 * bindItemView.
 */
public abstract class BaseListAdapter extends com.privania.android.adapters.BaseListAdapter {

	protected final Context adapterContext;

	public BaseListAdapter(Context context, int layout, Cursor cursor, boolean autoRequery, int groupLayout, int groupColumn) {
		super(context, layout, cursor, false, groupLayout, groupColumn);
		adapterContext = context;
	}

	@Override
	protected void tagViews(View view) {
		initViewTags(view);
	}

	@Override
	public void bindItem(View view, Context context, Cursor cursor) {
		bindItemView(view, context, cursor);
	}

	@Override
	protected void tagHeaderViews(View view) {
		initTitleTags(view);
	}

	@Override
	protected void bindHeader(View view, Context context, Cursor cursor) {
		bindTitle(view, context, cursor);
	}

	/** Rank of a cursor row within its group, from 1. */
	protected int getRank(int cursorPosition) {
		int start = 0;
		for (Object key : sectionStarts.keySet()) {
			if ((Integer) key > cursorPosition)
				break;
			start = (Integer) key;
		}
		return cursorPosition - start + 1;
	}

	protected abstract void initTitleTags(View view);

	protected abstract void bindTitle(View view, Context context, Cursor cursor);

	protected abstract void initViewTags(View view);

	public abstract void bindItemView(View view, Context context, Cursor cursor);
}
