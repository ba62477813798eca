/*
 * Empty package-private class with no members; nothing in it runs.
 */
package com.privania.android.ui.views.buttons;

class ButtonsPlaceholder
{
}
