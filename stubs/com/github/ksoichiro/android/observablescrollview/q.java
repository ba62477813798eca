/* Stand-in for ObservableScrollView's obfuscated ScrollState q: how a drag ended (scrolled further up, down, or not at all). */
package com.github.ksoichiro.android.observablescrollview;

public enum q {
	STOP, FINISHED_UP, FINISHED_DOWN
}
