/*
 * Turns a flat cursor into a list with header rows. On construction and on every swapCursor, it
 * works out once which list positions are headers. Every position method then maps list positions
 * back to cursor rows through getSectionForPosition, so getCount, getItem, getItemId and getView
 * all depend on the two maps matching the current cursor. Subclasses supply the header text,
 * newView and bindView.
 */
package com.privania.android.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.TreeMap;

/**
 * Cursor list with a header row above each run of rows sharing the group column. sectionsIndexer
 * maps a header's list position to its group value, sectionsHeader to the value of the header
 * column; every other position is a cursor row.
 */
public abstract class CursorAdapterSections extends CursorAdapter {

	public static class ViewHolder {
		public ImageView tournamentIcomImageView;
		public TextView tournamentNameTextView;
		public ImageView tournamentStandingsIconView;
	}

	protected final int mSectionResource;
	protected final LayoutInflater mLayoutInflater;
	protected final int mGroupColumnIndex;
	protected final int mHeaderColumnIndex;
	/**
	 * Keys are list positions that already count the headers before them, and values are the group
	 * text of each run.
	 */
	protected final TreeMap<Integer, String> sectionsIndexer = new TreeMap<Integer, String>();
	protected final TreeMap<Integer, String> sectionsHeader = new TreeMap<Integer, String>();

	public CursorAdapterSections(Context context, Cursor c, int sectionResource, int groupColumnIndex, int headerColumnIndex) {
		super(context, c, 0);
		mSectionResource = sectionResource;
		mLayoutInflater = LayoutInflater.from(context);
		mGroupColumnIndex = groupColumnIndex;
		mHeaderColumnIndex = headerColumnIndex;
		calculateSectionHeaders();
	}

	public abstract String getHeader(int position);

	protected void calculateSectionHeaders() {
		sectionsIndexer.clear();
		sectionsHeader.clear();
		Cursor c = getCursor();
		if (c == null)
			return;
		// Starting from an empty string means a first group whose value is itself empty gets no
		// header. A null group never opens a header and continues the current run.
		String previous = "";
		int i = 0;
		// Rewinds before the loop, because earlier binding may have left the cursor on any row.
		c.moveToPosition(-1);
		while (c.moveToNext()) {
			String group = c.getString(mGroupColumnIndex);
			if (group != null && !group.equals(previous)) {
				// The header's list position is the number of cursor rows before it plus the
				// headers already placed. For rows A, A, B, headers land at 0 and 3 and the rows
				// at 1, 2 and 4.
				int position = i + sectionsIndexer.size();
				sectionsIndexer.put(position, group);
				// A negative header column index leaves sectionsHeader empty.
				if (mHeaderColumnIndex >= 0)
					sectionsHeader.put(position, c.getString(mHeaderColumnIndex));
				previous = group;
			}
			i++;
		}
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// Recomputes only after super.swapCursor, because getCursor() returns the new cursor only
		// then. It notifies afterwards so the list reads the new positions.
		Cursor old = super.swapCursor(newCursor);
		calculateSectionHeaders();
		notifyDataSetChanged();
		return old;
	}

	/** Cursor row of a list position: the row itself, or for a header the first row of its group. */
	public int getSectionForPosition(int position) {
		int headers = sectionsIndexer.headMap(position, true).size();
		return sectionsIndexer.containsKey(position) ? position - headers + 1 : position - headers;
	}

	@Override
	public int getCount() {
		// Cursor rows plus one per header, so rows A, A, B give 5.
		return getCursor() == null ? 0 : super.getCount() + sectionsIndexer.size();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(getSectionForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(getSectionForPosition(position));
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/** 0 for a header, 1 for a row. */
	@Override
	public int getItemViewType(int position) {
		return sectionsIndexer.containsKey(position) ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be selected or clicked.
		return getItemViewType(position) == 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cursor rows go to CursorAdapter.getView with the mapped row, which moves the cursor and
		// calls newView or bindView. Headers reuse convertView, which ListView passes only for a
		// view of the same type.
		if (getItemViewType(position) == 1)
			return super.getView(getSectionForPosition(position), convertView, parent);
		View view = convertView != null ? convertView : mLayoutInflater.inflate(mSectionResource, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(getHeader(position));
		return view;
	}
}
