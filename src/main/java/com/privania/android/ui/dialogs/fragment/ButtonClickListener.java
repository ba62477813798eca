/*
 * Click listener for one dialog button. It holds the fragment, the button config and the key, and
 * on click posts a DelayedClickRunnable to run after the ripple duration plus 50 ms.
 */
package com.privania.android.ui.dialogs.fragment;

import android.os.Handler;
import android.view.View;

import com.privania.android.R;
import com.privania.android.ui.dialogs.builder.DialogButton;

class ButtonClickListener implements View.OnClickListener {
    final ButtonDialogFragment fragment;
    final DialogButton buttonConfig;
    final int buttonId;

    ButtonClickListener(ButtonDialogFragment fragment, DialogButton buttonConfig, int buttonId) {
        this.fragment = fragment;
        this.buttonConfig = buttonConfig;
        this.buttonId = buttonId;
    }

    @Override
    public void onClick(View v) {
        // Wait for the ripple animation to finish before dispatching the click
        final long delay = fragment.getActivity().getResources().getInteger(R.integer.ripple_duration) + 50L;
        // new Handler() binds to the looper of the thread handling the click, so the deferred
        // dispatch also runs on that thread.
        new Handler().postDelayed(new DelayedClickRunnable(this), delay);
    }
}
