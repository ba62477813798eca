/* Stand-in for ViewPagerIndicator's TitleProvider: a pager adapter naming its pages for the indicators. */
package com.viewpagerindicator;

public interface TitleProvider {

	String getTitle(int position);
}
