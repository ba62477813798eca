/* Stand-in for ObservableScrollView's obfuscated layout-ready listener h: a() once the list view is laid out. */
package com.github.ksoichiro.android.observablescrollview;

public interface h {

	void a();
}
