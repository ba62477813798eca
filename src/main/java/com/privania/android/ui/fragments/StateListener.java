/*
 * Callback that RefreshStateHolder invokes whenever its refresh flags change.
 */
package com.privania.android.ui.fragments;

public interface StateListener {

	void onStateChanged();

}
