/*
 * Keeps ConnectActivity.selectedAccount in step with the checked radio button: the anonymous
 * button clears it, an account button sets it to that account's name.
 */
package com.privania.android.ui.activities;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.privania.android.R;

class EulaRadioListener implements RadioGroup.OnCheckedChangeListener {
	final ConnectActivity mActivity;

	EulaRadioListener(ConnectActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		final RadioButton button = (RadioButton) group.findViewById(checkedId);
		mActivity.selectedAccount = (checkedId == R.id.radio_btn_anonym || button == null)
				? null : button.getText().toString();
	}
}
