package com.privania.android.db;

import android.net.Uri;

/** Receives the uri of a row inserted by {@link DbQuery}. */
public interface OperationCallback {
	void onComplete(int token, Object cookie, Uri uri);
}
