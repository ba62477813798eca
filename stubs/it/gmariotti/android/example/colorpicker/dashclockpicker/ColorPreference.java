/* Stand-in for the colour-picker sample's ColorPreference: a preference holding a colour (the code only tests for it). */
package it.gmariotti.android.example.colorpicker.dashclockpicker;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class ColorPreference extends Preference {

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
