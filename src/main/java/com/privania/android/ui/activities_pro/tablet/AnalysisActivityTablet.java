/*
 * Pro analysis screen that reports tablet mode from the device check and, when the base class
 * calls its phone hook, starts the phone analysis activity carrying the given extras.
 */
package com.privania.android.ui.activities_pro.tablet;

import android.content.Intent;
import android.os.Bundle;

import com.privania.android.ui.activities_pro.ProActivityBase;
import com.privania.android.ui.activities_pro.phone.AnalysisActivityPhone;

public class AnalysisActivityTablet extends ProActivityBase {

    @Override
    protected boolean isTabletMode() {
        return isTablet();
    }

    @Override
    protected void launchPhoneActivity(final Bundle extras) {
        final Intent intent = new Intent();
        intent.setClass(this, AnalysisActivityPhone.class);
        intent.putExtras(extras);
        startActivity(intent);
    }
}
