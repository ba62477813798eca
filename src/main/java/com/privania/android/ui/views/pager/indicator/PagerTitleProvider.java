/*
 * Supplies the title string shown for a given page index.
 */
package com.privania.android.ui.views.pager.indicator;

public interface PagerTitleProvider {
  /** Implementers give either getTitle or its other name getPageTitleText. */
  default String getTitle(int index) { return getPageTitleText(index); }
  default String getPageTitleText(int index) { return getTitle(index); }
}
