/*
 * Forwards a tap in the colour grid: it reads the colour at the tapped position from the dialog's
 * adapter, saves it on the preference and closes the dialog.
 */
package com.privania.android.ui.preferences;

import android.view.View;
import android.widget.AdapterView;

class ColorClickListener implements AdapterView.OnItemClickListener {
    final ColorPickerDialog dialog;

    ColorClickListener(ColorPickerDialog colorPickerDialog) {
        this.dialog = colorPickerDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter and preference are read at tap time; a tap comes from the bound grid, which
        // refresh sets up only once both exist.
        int color = dialog.adapter.getColorAt(position);
        dialog.preference.setColor(color);
        dialog.dismiss();
    }
}
