/*
 * Stand-in for material-datetimepicker's DatePickerDialog (obfuscated b_2): a framework dialog
 * fragment showing the platform date picker, which reports the chosen date to its f listener.
 */
package com.wdullaer.materialdatetimepicker.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class b_2 extends DialogFragment {

	private f mListener;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mTheme;

	public static b_2 a(f listener, int year, int monthOfYear, int dayOfMonth, int theme) {
		b_2 dialog = new b_2();
		dialog.mListener = listener;
		dialog.mYear = year;
		dialog.mMonth = monthOfYear;
		dialog.mDay = dayOfMonth;
		dialog.mTheme = theme;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new DatePickerDialog(getActivity(), mTheme, (picker, year, month, day) -> {
			if (mListener != null) mListener.a(this, year, month, day);
		}, mYear, mMonth, mDay);
	}
}
