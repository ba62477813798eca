package com.privania.android.db;

/** Receives the number of rows a {@link DbQuery} update or delete changed. */
public interface DbResultListener {
	void onResult(int token, Object cookie, int result);
}
