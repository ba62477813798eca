/*
 * Stand-in for ObservableScrollView's ObservableScrollViewCallbacks, with the obfuscated member
 * names the app uses: a(scrollY, firstScroll, dragging) on scroll, a() on touch down, a(q) on touch
 * up or cancel.
 */
package com.github.ksoichiro.android.observablescrollview;

public interface ObservableScrollViewCallbacks {

	void a(int scrollY, boolean firstScroll, boolean dragging);

	void a();

	void a(q scrollState);
}
