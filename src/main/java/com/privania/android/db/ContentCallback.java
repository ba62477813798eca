package com.privania.android.db;

import android.database.Cursor;

/** Receives the cursor of a {@link DbQuery} query. */
public interface ContentCallback {
	void onQueryComplete(int token, Object cookie, Cursor cursor);
}
