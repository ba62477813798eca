/*
 * Confirmation dialog that adds positive and negative buttons to DialogBaseFragment's frame and
 * forwards each click to a listener the caller sets. Title and body come from the base class; this
 * class only shows the button bar and wires its two buttons.
 */
package com.privania.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.privania.android.R;

public class DialogConfirmFragment extends DialogBaseFragment {

    private View.OnClickListener mPositiveButtonListener;
    private View.OnClickListener mNegativeButtonListener;


    public DialogConfirmFragment() {
        super();
    }


    public DialogConfirmFragment(int titleResourceId, int contentLayoutResourceId) {
        super(titleResourceId, contentLayoutResourceId);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        Button posButton = (Button) rootView.findViewById(R.id.positiveButton);
        Button negButton = (Button) rootView.findViewById(R.id.negativeButton);

        // The wrapper looks the listener up at click time, so a listener set after the view exists
        // still works. An unset listener makes the click do nothing, and this code never dismisses
        // the dialog itself.
        posButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(view);
                }
            }

        });

        negButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(view);
                }
            }

        });

        // The button bar is part of dialog_frame; this class makes it visible, while the base
        // class leaves it as the layout defines it.
        rootView.findViewById(R.id.buttonBar).setVisibility(View.VISIBLE);

        return rootView;
    }


    /**
     * Can be called before or after the view is created, since the click wrappers read this field
     * on every click.
     */
    public final void setPositiveButtonListener(View.OnClickListener listener) {
        mPositiveButtonListener = listener;
    }


    public final void setNegativeButtonListener(View.OnClickListener listener) {
        mNegativeButtonListener = listener;
    }

}
