/*
 * Single callback for showing or hiding a loading indicator.
 */
package com.privania.android.ui;

public interface ILoadingIndicator {
	public void refresh(boolean visible);
}
