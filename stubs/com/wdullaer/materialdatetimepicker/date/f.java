/* Stand-in for material-datetimepicker's date OnDateSetListener (obfuscated f): a(dialog, year, month, day). */
package com.wdullaer.materialdatetimepicker.date;

public interface f {

	void a(b_2 view, int year, int monthOfYear, int dayOfMonth);
}
