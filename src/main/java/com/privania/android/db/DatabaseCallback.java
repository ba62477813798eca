package com.privania.android.db;

import android.os.Bundle;

/** Receives the answer of SQL run through {@link DbQuery#execSql}. */
public interface DatabaseCallback {
	void showUndoBar(int token, Object cookie, Bundle result);
}
