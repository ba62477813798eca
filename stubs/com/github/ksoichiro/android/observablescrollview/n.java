/* Stand-in for ObservableScrollView's obfuscated callbacks type n: the app's name for ObservableScrollViewCallbacks. */
package com.github.ksoichiro.android.observablescrollview;

public interface n extends ObservableScrollViewCallbacks {
}
