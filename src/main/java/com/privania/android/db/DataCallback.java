package com.privania.android.db;

import android.content.ContentProviderResult;

/** Receives the results of a {@link DbQuery} batch; null when the batch failed. */
public interface DataCallback {
	void onBatchComplete(int token, ContentProviderResult[] results);
}
