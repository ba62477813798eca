/*
 * Contract for querying by a char sequence, turning a cursor into text, and swapping cursors.
 */
package com.privania.android.adapters;

import android.database.Cursor;

interface FilterCursorProvider {

	Cursor runQuery(CharSequence charSequence);

	CharSequence convertToString(Cursor cursor);

	void changeCursor(Cursor cursor);

	Cursor getCursor();

}
