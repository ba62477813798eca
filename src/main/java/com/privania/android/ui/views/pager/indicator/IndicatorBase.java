/*
 * Empty package-private class with no fields or methods.
 */
package com.privania.android.ui.views.pager.indicator;

class IndicatorBase {
}
