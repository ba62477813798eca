/*
 * Shows the notification settings page of the wizard, using its own layout and an empty title and
 * body. Once the activity is created, it reads the saved notification flags from
 * PrivaniaPreferences and applies them to checkboxes in the page's view. There are four master
 * flags: "to", "te", "g" and "nw". Each of the first three also controls four sub-checkboxes
 * (begin, end, result, period), which are enabled only when the master flag is true. This class
 * only reads the preferences to set the initial state.
 */
package com.privania.android.fragment.wizard;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.privania.android.R;
import com.privania.android.PrivaniaPreferences;

public class WizardPage6 extends WizardPageAbstract {

    /**
     * This layout must contain every checkbox id looked up in onActivityCreated. findViewById
     * returns null for a missing id, and the cast-and-call would then throw NullPointerException.
     */
    @Override
    protected int getWizardPageLayout() {
        return R.layout.wizard_fragment_page_6;
    }

    /**
     * Returns an empty title, so the page shows no heading text from the base class.
     */
    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected String getText() {
        return "";
    }

    /**
     * Runs after the view exists, so getView() returns the inflated page root here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Must run first so the base class finishes its own setup before the checkboxes are
        // changed.
        super.onActivityCreated(savedInstanceState);

        Context context = getActivity();
        View rootView = getView();

        // A master flag that was never saved defaults to true. Example: on a fresh install "to" is
        // true, so its four sub-checkboxes are enabled.
        boolean to = PrivaniaPreferences.getBoolean(context, "notify_to", true);
        boolean te = PrivaniaPreferences.getBoolean(context, "notify_te", true);
        boolean g = PrivaniaPreferences.getBoolean(context, "notify_g", true);
        // "nw" is applied only to its own checkbox and controls no sub-checkboxes. Among the
        // sub-flags, begin, end and result default to true and period defaults to false. A
        // sub-checkbox keeps its saved checked state even when its master flag disables it.
        boolean nw = PrivaniaPreferences.getBoolean(context, "notify_nw", true);

        ((CheckBox)rootView.findViewById(R.id.notify_to)).setChecked(to);
        ((CheckBox)rootView.findViewById(R.id.notify_to_begin)).setEnabled(to);
        ((CheckBox)rootView.findViewById(R.id.notify_to_end)).setEnabled(to);
        ((CheckBox)rootView.findViewById(R.id.notify_to_result)).setEnabled(to);
        ((CheckBox)rootView.findViewById(R.id.notify_to_period)).setEnabled(to);
        ((CheckBox)rootView.findViewById(R.id.notify_to_begin)).setChecked(PrivaniaPreferences.getBoolean(context, "notify_to_begin", true));
        ((CheckBox)rootView.findViewById(R.id.notify_to_end)).setChecked(PrivaniaPreferences.getBoolean(context, "notify_to_end", true));
        ((CheckBox)rootView.findViewById(R.id.notify_to_result)).setChecked(PrivaniaPreferences.getBoolean(context, "notify_to_result", true));
        ((CheckBox)rootView.findViewById(R.id.notify_to_period)).setChecked(PrivaniaPreferences.getBoolean(context, "notify_to_period", false));
        ((CheckBox)rootView.findViewById(R.id.notify_te)).setChecked(te);
        ((CheckBox)rootView.findViewById(R.id.notify_te_begin)).setEnabled(te);
        ((CheckBox)rootView.findViewById(R.id.notify_te_end)).setEnabled(te);
        ((CheckBox)rootView.findViewById(R.id.notify_te_result)).setEnabled(te);
        ((CheckBox)rootView.findViewById(R.id.notify_te_period)).setEnabled(te);
        ((CheckBox)rootView.findViewById(R.id.notify_te_begin)).setChecked(PrivaniaPreferences.getBoolean(context, "notify_te_begin", true));
        ((CheckBox)rootView.findViewById(R.id.notify_te_end)).setChecked(PrivaniaPreferences.getBoolean(context, "notify_te_end", true));
        ((CheckBox)rootView.findViewById(R.id.notify_te_result)).setChecked(PrivaniaPreferences.getBoolean(context, "notify_te_result", true));
        ((CheckBox)rootView.findViewById(R.id.notify_te_period)).setChecked(PrivaniaPreferences.getBoolean(context, "notify_te_period", false));
        ((CheckBox)rootView.findViewById(R.id.notify_g)).setChecked(g);
        ((CheckBox)rootView.findViewById(R.id.notify_g_begin)).setEnabled(g);
        ((CheckBox)rootView.findViewById(R.id.notify_g_end)).setEnabled(g);
        ((CheckBox)rootView.findViewById(R.id.notify_g_result)).setEnabled(g);
        ((CheckBox)rootView.findViewById(R.id.notify_g_period)).setEnabled(g);
        ((CheckBox)rootView.findViewById(R.id.notify_g_begin)).setChecked(PrivaniaPreferences.getBoolean(context, "notify_g_begin", true));
        ((CheckBox)rootView.findViewById(R.id.notify_g_end)).setChecked(PrivaniaPreferences.getBoolean(context, "notify_g_end", true));
        ((CheckBox)rootView.findViewById(R.id.notify_g_result)).setChecked(PrivaniaPreferences.getBoolean(context, "notify_g_result", true));
        ((CheckBox)rootView.findViewById(R.id.notify_g_period)).setChecked(PrivaniaPreferences.getBoolean(context, "notify_g_period", false));
        ((CheckBox)rootView.findViewById(R.id.notify_nw)).setChecked(nw);
    }

}
