/*
 * Empty package-private class; it holds no fields or methods.
 */
package com.privania.android.ui.preferences;

class ColorPreferenceStub {
}
