/*
 * Runs the deferred button click. It calls the button's own listener with the fragment's dialog
 * and key first, then the hook's onButtonClicked if the config has one.
 */
package com.privania.android.ui.dialogs.fragment;

class DelayedClickRunnable implements Runnable {
    final ButtonClickListener clickListener;

    DelayedClickRunnable(ButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.buttonConfig.listener.onClick(clickListener.fragment.getDialog(), clickListener.buttonId);
        if (clickListener.fragment.config.getItemListener() != null)
            clickListener.fragment.config.getItemListener().onButtonClicked(clickListener.buttonId, clickListener.fragment.getDialog());
    }
}
