/*
 * Dialog fragment that shows the preference's palette in a grid and reports a tapped colour back
 * through ColorClickListener. The adapter needs both the preference and an attached fragment, and
 * the grid exists only after onCreateDialog. These steps can happen in any order, so each of them
 * calls refresh, which binds only once all the parts are present.
 */
package com.privania.android.ui.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.privania.android.R;

public class ColorPickerDialog extends DialogFragment {
    ColorPreference preference;
    ColorAdapter adapter;
    private GridView gridView;

    public static ColorPickerDialog newInstance() {
        return new ColorPickerDialog();
    }

    public void setPreference(ColorPreference preference) {
        this.preference = preference;
        // Linking may happen after the dialog is already showing, such as when the activity is
        // recreated, so the grid is refreshed straight away.
        refresh();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        refresh();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dash_dialog_colors, null);
        gridView = (GridView) view.findViewById(R.id.color_grid);
        gridView.setOnItemClickListener(new ColorClickListener(this));
        // By this point the fragment is added; if setPreference ran earlier, this call builds the
        // adapter and binds it to the new grid.
        refresh();
        Activity context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(view)
                .setTitle(context.getString(R.string.settings_colour));

        return builder.create();
    }

    private void refresh() {
        if (preference != null) {
            // The adapter is built once and reused; later calls only update the marked colour and
            // bind it again.
            if (isAdded() && adapter == null) {
                adapter = new ColorAdapter(this);
            }
            if (adapter != null && gridView != null) {
                adapter.setSelectedColor(preference.getColor());
                gridView.setAdapter(adapter);
            }
        }
    }
}
