/*
 * Cursor-backed list adapter that inserts extra rows among the cursor's rows: a section header
 * wherever the value in the section column changes, and optionally one empty title row once at
 * least five data rows have passed. rebuildSections walks the cursor and fills three
 * insertion-ordered maps that every position query reads. viewTypes maps adapter positions to row
 * types, cursorPositions maps each inserted row to the cursor row it precedes, and sectionStarts
 * holds the cursor rows where sections begin. getView, getItem and getItemId translate adapter
 * positions to cursor rows through toCursorPosition before delegating. The maps are rebuilt at
 * construction, on refresh and whenever the registered SectionDataObserver reports a change.
 */
package com.privania.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privania.android.ui.views.Refreshable;

import java.util.LinkedHashMap;

public abstract class BaseListAdapter extends BaseCursorAdapter2 implements Refreshable {

	/**
	 * Registered on the cursor through registerCursorObserver; it rebuilds the section maps on
	 * change and clears the position and type maps on invalidation.
	 */
	private final DataSetObserver cursorObserver;

	private final int itemLayoutId;
	protected final boolean hasHeaderRow;
	protected final int headerLayoutId;
	/**
	 * Column index read with getString to detect sections. It is -1 with the short constructor,
	 * which also sets headerLayoutId to -1, so no sections are built.
	 */
	protected final int sectionColumn;
	/**
	 * Keys exist only for inserted rows (0 section header, 2 title row), so a missing key means a
	 * data row of type 1.
	 */
	protected final LinkedHashMap viewTypes;
	/**
	 * Keys are in ascending order of insertion, which toCursorPosition relies on when it counts
	 * the inserted rows before a position.
	 */
	protected final LinkedHashMap cursorPositions;
	/**
	 * Keys are cursor rows, not adapter positions, each mapped to 0, and they are inserted in
	 * ascending order.
	 */
	protected final LinkedHashMap sectionStarts;

	protected final ImageLoader imageLoader;

	public BaseListAdapter(final Context context, final int itemLayoutId,
			final Cursor cursor, final boolean hasHeaderRow) {
		this(context, itemLayoutId, cursor, hasHeaderRow, -1, -1);
	}

	public BaseListAdapter(final Context context, final int itemLayoutId,
			final Cursor cursor, final boolean hasHeaderRow,
			final int headerLayoutId, final int sectionColumn) {
		super(context, cursor, 0);

		cursorObserver = new SectionDataObserver(this);

		this.itemLayoutId = itemLayoutId;
		this.hasHeaderRow = hasHeaderRow;
		this.headerLayoutId = headerLayoutId;
		this.sectionColumn = sectionColumn;

		viewTypes = new LinkedHashMap();
		cursorPositions = new LinkedHashMap();
		sectionStarts = new LinkedHashMap();
		// With no cursor the maps stay empty until refresh or a change notification rebuilds them.
		if (cursor != null) {
			rebuildSections();
		}

		imageLoader = ImageLoader.getInstance();
	}

	protected void initHeaderView(final View view) { initHeaderViews(view); tagHeaderViews(view); }

	protected void bindHeaderView(final View view, final Context context,
			final Cursor cursor) { bindHeader(view, context, cursor); }

	protected void initItemView(final View view) { initViews(view); tagViews(view); }

	@Override
	public boolean isHeaderPosition(final int position) {
		return position == 0;
	}

	protected View newSectionView(final Context context, final Cursor cursor,
			final ViewGroup parent) {
		final View view;
		// Without a positive header layout id, no header view is inflated and null is returned.
		if (headerLayoutId > 0) {
			view = LayoutInflater.from(context).inflate(headerLayoutId, null);
			initHeaderView(view);
		} else {
			view = null;
		}
		return view;
	}

	private View getSectionView(final int position, final View convertView,
			final ViewGroup parent) {
		if (!dataValid) {
			throw new IllegalStateException(
					"this should only be called when the cursor is valid");
		}
		// position is already a cursor row, so the header binds to the data row it precedes.
		if (cursor == null || !cursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position "
					+ position);
		}
		final View view;
		if (convertView == null) {
			view = newSectionView(context, cursor, parent);
		} else {
			view = convertView;
		}
		bindHeaderView(view, context, cursor);
		return view;
	}

	@Override
	public View newView(final Context context, final Cursor cursor,
			final ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(itemLayoutId, null);
		initItemView(view);
		return view;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View view;
		// Types 0 and 2 come from viewTypes; any other position is a data row.
		final int type = getItemViewType(position);
		switch (type) {
		case 0: {
			// section header row
			final int cursorPos = toCursorPosition(position);
			view = getSectionView(cursorPos, convertView, parent);
			break;
		}
		case 2:
			// title row: an empty row
			view = convertView != null ? convertView : new View(context);
			break;

		default:
			try {
				// Data rows map back to cursor rows by subtracting the inserted rows before them,
				// then delegate to the superclass with that cursor row.
				view = super.getView(toCursorPosition(position), convertView, parent);
			} catch (final IllegalStateException e) {
				Log.e("BaseSectionCA", "getView default; super.getView", e);
				throw e;
			}
			break;
		}
		return view;
	}

	protected boolean hasHeaderRow() {
		return hasHeaderRow;
	}

	@Override
	protected void unregisterCursorObserver(final Cursor cursor) {
		cursor.unregisterDataSetObserver(cursorObserver);
	}

	@Override
	protected void registerCursorObserver(final Cursor cursor) {
		cursor.registerDataSetObserver(cursorObserver);
	}

	@Override
	public void refresh() {
		rebuildSections();
	}

	@Override
	public int getViewTypeCount() {
		// Matches the three row types: 0 section header, 1 data, 2 title.
		return 3;
	}

	@Override
	public int getCount() {
		final int superCount = super.getCount();
		// Each inserted row adds one to the cursor's count; e.g. 10 cursor rows with 2 section
		// headers give 12.
		final int count = viewTypes.size() + superCount;
		// When a title row is wanted but rebuildSections inserted none, for example with fewer
		// than six cursor rows, one extra row is still counted; e.g. 3 cursor rows give 4.
		final int headerOffset = (hasHeaderRow() && !viewTypes.containsValue(2)) ? 1 : 0;
		return count + headerOffset;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isSectionHeader(final int position) {
		final int type = getItemViewType(position);
		return type == 0;
	}

	public boolean hasSectionAt(final int adapterPosition) {
		return sectionStarts.containsKey(adapterPosition);
	}

	protected boolean isHeaderEnabled() {
		return isHeaderRow();
	}

	public boolean isDataItem(final int position) {
		return getItemViewType(position) == 1;
	}

	@Override
	public boolean isEnabled(final int position) {
		final int viewType = getItemViewType(position);
		// Data rows are always enabled; every other row follows isHeaderEnabled.
		return (viewType == 1) || isHeaderEnabled();
	}

	@Override
	public Object getItem(final int position) {
		return super.getItem(toCursorPosition(position));
	}

	@Override
	public long getItemId(final int position) {
		return super.getItemId(toCursorPosition(position));
	}

	@Override
	public int getItemViewType(final int position) {
		final int rtn;
		// The int position is autoboxed, so it matches the Integer keys stored by rebuildSections.
		final Object value = viewTypes.get(position);
		if (value == null) {
			// plain data item
			rtn = 1;
		} else {
			rtn = (Integer) value;
		}
		return rtn;
	}

	void rebuildSections() {
		final Cursor cursor = getCursor();
		final boolean hasTitle = hasHeaderRow();

		String headerString = "";

		boolean hasHeader = false;
		int positionOffset = 0;
		int position = 0;

		// All three maps are cleared first, so a rebuild on a null or empty cursor leaves no
		// inserted rows.
		viewTypes.clear();
		cursorPositions.clear();
		sectionStarts.clear();

		if (cursor != null) {
			// Rewinds before the loop so the scan starts at the first row, whatever position the
			// cursor was left at.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				if (headerLayoutId > 0) {
					final String data = cursor.getString(sectionColumn);
					final String newHeaderString;
					// A null value never starts a section and keeps the previous header string.
					// Because headerString starts empty, the first non-empty value opens the first
					// section.
					if ((data == null) || data.equals(headerString)) {
						newHeaderString = headerString;
					} else {
						// we found a new section here, so add a header
						newHeaderString = data;

						// The title row goes just before the first section header found at cursor
						// row 5 or later, and only once per rebuild.
						if (hasTitle && !hasHeader && (position > 4)) {
							viewTypes.put(position + positionOffset, 2);
							cursorPositions.put(position + positionOffset, position);
							positionOffset++;
							hasHeader = true;
						}

						sectionStarts.put(position, 0);
						// position + positionOffset is the adapter position. E.g. sections
						// starting at cursor rows 0 and 3 get adapter positions 0 and 4, so the
						// data rows shift to 1-3 and then 5 onward.
						viewTypes.put(position + positionOffset, 0);
						// linked hash map must keep insertion order for this to work
						cursorPositions.put(position + positionOffset, position);
						positionOffset++;
					}
					headerString = newHeaderString;
				} else if (hasTitle && !hasHeader && (position > 4)) {
					// linked hash map must keep insertion order for this to work
					viewTypes.put(position + positionOffset, 2);
					// Without section headers, the title row lands at adapter position 5, just
					// before cursor row 5.
					cursorPositions.put(position + positionOffset, position);
					positionOffset++;
					hasHeader = true;
				}

				position++;
			}
		}
	}

	public int toCursorPosition(final int adapterPosition) {
		final int rtn;
		// An inserted row maps straight to the cursor row it precedes.
		if (cursorPositions.containsKey(adapterPosition)) {
			rtn = (Integer) cursorPositions.get(adapterPosition);
		} else {
			int offset = 0;
			// Otherwise it counts the inserted rows with lower adapter positions. E.g. with
			// headers at 0 and 4, adapter position 6 has two before it and maps to cursor row 4.
			for (final Object obj : cursorPositions.keySet()) {
				final int key = (Integer) obj;
				if (adapterPosition <= key) {
					break;
				}
				offset++;
			}
			rtn = adapterPosition - offset;
		}
		return rtn;
	}

	public int toAdapterPosition(final int cursorPosition) {
		int rtn;
		// -1 signals that no sections exist.
		if ((sectionStarts == null) || sectionStarts.isEmpty()) {
			rtn = -1;
		} else {
			int offset = 0;
			// Adds one for each section starting at or before the cursor row; e.g. starts at 0 and
			// 3 put cursor row 3 at adapter position 5. A cursorPosition of -1 stays -1. Title
			// rows are not counted here.
			for (final Object obj : sectionStarts.keySet()) {
				final int key = (Integer) obj;
				if (key > cursorPosition) {
					break;
				}
				offset++;
			}
			rtn = cursorPosition + offset;
		}
		return rtn;
	}

	public boolean isSectionStart(final int adapterPosition) {
		final Object value = sectionStarts.get(adapterPosition);
		return (value != null) && (((Integer) value) == 0);
	}

	public int getPositionInSection(final int adapterPosition) {
		final int rtn;
		// A section start counts as position 1.
		if (isSectionStart(adapterPosition)) {
			rtn = 1;
		} else {
			int start = 0;
			// Otherwise the count starts from the last start below this position; e.g. with starts
			// at 0 and 3, position 5 gives 5 - 3 + 1 = 3.
			for (final Object obj : sectionStarts.keySet()) {
				final int currentInt = (Integer) obj;
				if (currentInt >= adapterPosition) {
					break;
				}
				start = currentInt;
			}
			rtn = (adapterPosition - start) + 1;
		}
		return rtn;
	}

}
