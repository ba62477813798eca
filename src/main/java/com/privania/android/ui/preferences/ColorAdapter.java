/*
 * Adapter for the colour grid. It copies the preference's palette into a list and draws each cell
 * as a swatch through ColorPreference.applyColorToView, and it marks the cell whose colour equals
 * the selected one. setSelectedColor updates that mark and redraws the grid.
 */
package com.privania.android.ui.preferences;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privania.android.R;

import java.util.ArrayList;
import java.util.List;

class ColorAdapter extends BaseAdapter {
    final ColorPickerDialog dialog;
    private final List colors;
    private int selectedColor;

    @Override
    public Object getItem(int position) {
        return getColorAt(position);
    }

    ColorAdapter(ColorPickerDialog dialog) {
        super();
        this.colors = new ArrayList();
        this.dialog = dialog;
        // Reads dialog.preference, so the dialog's preference must be set before this constructor
        // runs; refresh ensures that.
        for (int color : this.dialog.preference.colors) {
            this.colors.add(color);
        }
    }

    @Override
    public int getCount() {
        return this.colors.size();
    }

    public Integer getColorAt(int position) {
        return (Integer) colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The colour value itself is the item id, so two equal palette entries have the same id.
        return ((Integer) colors.get(position)).intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are; their swatch and background are reset below, so
        // no state from an earlier position remains.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.dialog.getActivity());
            convertView = inflater.inflate(R.layout.dash_grid_item_color, parent, false);
        }
        int color = getColorAt(position);
        View colorView = convertView.findViewById(R.id.color_view);
        ColorPreference.applyColorToView(colorView, color);
        // Highlight the currently selected color with a translucent background
        convertView.setBackgroundColor(color == selectedColor ? 0x6633B5E5 : 0);
        return convertView;
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
        this.notifyDataSetChanged();
    }
}
