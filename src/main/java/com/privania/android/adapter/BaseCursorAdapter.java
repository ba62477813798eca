package com.privania.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

/**
 * Plain cursor list (adapters.BaseCursorAdapter) under the older hook names: initViewTags keeps a
 * new row's views as tags, bindItemView fills them.
 */
public abstract class BaseCursorAdapter extends com.privania.android.adapters.BaseCursorAdapter {

	protected final Context adapterContext;

	public BaseCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
		super(context, layout, c, false);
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

	protected abstract void initViewTags(View view);

	public abstract void bindItemView(View view, Context context, Cursor cursor);
}
