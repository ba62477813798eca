package com.privania.android.utils.snackbar;

/**
 * Told with the bar's token when its action is tapped, or when it times out without one.
 */
public interface SnackbarCallback {

	void onAction(int token);

	void onDismissed(int token);
}
