/*
 * Supplies the first wizard page with its own layout resource and empty title and text strings.
 */
package com.privania.android.fragment.wizard;

import com.privania.android.R;

public class WizardPage1 extends WizardPageAbstract {
	
	@Override
	protected int getWizardPageLayout() {
		return R.layout.wizard_fragment_page_1;
		
	}
	
	@Override
	protected String getTitle() {
		return "";
	}

	@Override
	protected String getText() {
		return "";
	}
	

}
