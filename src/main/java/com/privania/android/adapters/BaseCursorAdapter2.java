package com.privania.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privania.android.ui.views.Refreshable;

/**
 * Cursor-backed list adapter: the cursor is handed in with setDataCursor (the loader owns and
 * closes it). Subclasses build rows in newView and fill them in bindView; the empty hooks below
 * are the other names the subclasses use for the same steps (BaseListAdapter calls them).
 */
public abstract class BaseCursorAdapter2 extends BaseAdapter {

	protected boolean dataValid;
	protected Cursor cursor;
	protected Context context;
	protected Context mContext;
	private int mRowIdColumn = -1;
	private Cursor mObserved;
	private final DataSetObserver mDataObserver = new CursorDataObserver(this);

	public BaseCursorAdapter2(Context context, Cursor cursor, int flags) {
		this.context = mContext = context;
		this.cursor = cursor;
		dataValid = cursor != null;
		if (cursor != null) {
			mRowIdColumn = cursor.getColumnIndex("_id");
		}
	}

	public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

	public void bindView(View view, Context context, Cursor cursor) {
		bindItem(view, context, cursor);
	}

	public void bindItem(View view, Context context, Cursor cursor) {
	}

	protected void initViews(View view) {
	}

	protected void tagViews(View view) {
	}

	protected void initHeaderViews(View view) {
	}

	protected void tagHeaderViews(View view) {
	}

	protected void bindHeader(View view, Context context, Cursor cursor) {
	}

	/** Whether the section header rows can be clicked. */
	protected boolean isHeaderRow() {
		return false;
	}

	public boolean isHeaderPosition(int position) {
		return false;
	}

	/** Whether the row is a clickable section header (BaseListAdapter's view type 0). */
	public boolean isHeader(int position) {
		return isHeaderRow() && getItemViewType(position) == 0;
	}

	public boolean hasSectionAt(int position) {
		return false;
	}

	/** The first row of the list or of a section (no separator above it). */
	protected boolean isFirstRow(int cursorPosition) {
		return cursorPosition == 0 || hasSectionAt(cursorPosition);
	}

	protected void registerCursorObserver(Cursor cursor) {
	}

	protected void unregisterCursorObserver(Cursor cursor) {
	}

	public Cursor getCursor() {
		return cursor;
	}

	public Cursor getDataCursor() {
		return cursor;
	}

	public void setDataCursor(Cursor newCursor) {
		if (mObserved != null) {
			mObserved.unregisterDataSetObserver(mDataObserver);
			unregisterCursorObserver(mObserved);
			mObserved = null;
		}
		cursor = newCursor;
		dataValid = newCursor != null;
		if (newCursor != null) {
			mRowIdColumn = newCursor.getColumnIndex("_id");
			newCursor.registerDataSetObserver(mDataObserver);
			registerCursorObserver(newCursor);
			mObserved = newCursor;
		}
		if (this instanceof Refreshable) {
			((Refreshable) this).refresh();
		}
		if (dataValid) {
			notifyDataSetChanged();
		} else {
			notifyDataSetInvalidated();
		}
	}

	@Override
	public int getCount() {
		return dataValid && cursor != null ? cursor.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (dataValid && cursor != null) {
			cursor.moveToPosition(position);
			return cursor;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		if (dataValid && cursor != null && cursor.moveToPosition(position)) {
			return mRowIdColumn >= 0 ? cursor.getLong(mRowIdColumn) : position;
		}
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!dataValid) {
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
		if (!cursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}
		View view = convertView != null ? convertView : newView(context, cursor, parent);
		bindView(view, context, cursor);
		return view;
	}
}
