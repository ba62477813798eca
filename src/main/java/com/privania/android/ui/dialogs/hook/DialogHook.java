/*
 * Hooks that let a caller customize a dialog: supply an extra content view, react to button clicks
 * and added buttons, and run code once the dialog is shown.
 */
package com.privania.android.ui.dialogs.hook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.privania.android.ui.dialogs.builder.ThemeStyle;

/**
 * Custom hook for style fragment
 */
public interface DialogHook {

    public View createContentView(Context context);

    public void onButtonClicked(int which, DialogInterface di);

    public void onButtonAdded(ThemeStyle themeStyle, int which);

    public void onDialogShown(Dialog dialog);

}
