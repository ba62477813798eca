/*
 * Supplies the title string shown for a given page index.
 */
package com.privania.android.ui.views.pager.indicator;

public interface PagerTitleProvider {
  String getTitle(int index);
}
