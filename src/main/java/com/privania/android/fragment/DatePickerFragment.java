/*
 * Must be shown from an EventsBaseByDateActivity, because onDateSet casts its host to that type
 * before calling it.
 */
package com.privania.android.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.privania.android.ui.EventsBaseByDateActivity;

import java.util.Calendar;

/** Date picker opened on today; the chosen day goes to the host's dateSelected. */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, and the same zero-based month comes back in monthOfYear,
		// so dateSelected receives 0 for January.
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		((EventsBaseByDateActivity) getActivity()).dateSelected(year, monthOfYear, dayOfMonth);
	}
}
