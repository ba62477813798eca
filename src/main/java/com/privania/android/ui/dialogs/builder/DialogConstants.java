/*
 * Declares a package-private class with no members.
 */
package com.privania.android.ui.dialogs.builder;

class DialogConstants {
}
