/*
 * Builds a material-style dialog from a DialogParams that must be handed in with setConfig before
 * the fragment is shown. onCreateDialog applies the no-title theme and records the dialog's
 * context. onCreateView inflates the light or dark layout and caches its subviews.
 * onActivityCreated then fills in the title, message, sorted buttons and hook content, and wires
 * up cancel and show behaviour. Dismiss and cancel events are forwarded to the listeners in the
 * config. With no config the base view is used and the fragment dismisses itself.
 */
package com.privania.android.ui.dialogs.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.ui.dialogs.builder.DialogButton;
import com.privania.android.ui.dialogs.builder.DialogParams;
import com.privania.android.ui.dialogs.widgets.MaterialButtonLayout;
import com.privania.android.ui.views.RippleEffect;
import com.privania.android.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * DialogFragment that builds a material-style dialog from its {@link DialogParams}.
 */
public class ButtonDialogFragment extends DialogFragment {
	private TextView titleView;
	private TextView messageView;
	private ScrollView messageScrollView;
	private LinearLayout contentFrame;
	private FrameLayout styleContent;
	private MaterialButtonLayout buttonContainer;
	private Context context;
	/**
	 * Package-private so the click, show and sort helpers can read it; stays null until setConfig
	 * is called.
	 */
	DialogParams config;

	/**
	 * Returns a bare fragment; the caller must still call setConfig, or onActivityCreated
	 * dismisses it.
	 */
	public static ButtonDialogFragment newInstance() {
		ButtonDialogFragment f = new ButtonDialogFragment();		
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The view fields are only assigned in onCreateView when a config exists, so they are null
		// here otherwise.
		if (config != null && config.getStyle().isMaterial()) {
			if (titleView != null && messageView != null) {
				if (config.getTitle() != null)
					titleView.setText(config.getTitle());
				else
					titleView.setVisibility(View.GONE);
				// With no message the whole scroll view is removed from the content frame, so it
				// takes up no space.
				if (config.getMessage() != null) {
					if (config.getMovementMethod() != null)
						messageView.setMovementMethod(config.getMovementMethod());
					// The config flags are used as the TextView auto-link mask, so links in the
					// message become clickable.
					messageView.setAutoLinkMask(config.getFlags());
					messageView.setText(config.getMessage());
				} else
					contentFrame.removeView(messageScrollView);
			}

			// When the button map is empty and getButtonCount is 0, the else branch hides the
			// container entirely.
			if (buttonContainer != null && config.getButtons().size() > 0) {
				final LinkedHashMap<Integer, DialogButton> buttons = config
						.getButtons();

				// We want the buttons to be in order no matter what
				final List<Integer> keys = new ArrayList<>(buttons.keySet());
				// Sorting by descending buttonSortKey gives the order negative, neutral, positive,
				// then any other key; for example, keys {POSITIVE, NEGATIVE} are added as
				// NEGATIVE, then POSITIVE.
				Collections.sort(keys, buttonOrder);
				for (int i = 0, l = keys.size(); i < l; i++) {
					final int key = keys.get(i);
					// Get button and color
					final DialogButton button = buttons.get(key);
					// A color of 0 means keep the text color from the inflated button layout.
					final int color = config.getButtonValue(key);

					// Inflate the material button layout
					final RippleEffect buttonView = (RippleEffect) getActivity()
							.getLayoutInflater()
							.inflate(
									config.getStyle().isLight() ? R.layout.dialog_mtrl_button_light
											: R.layout.dialog_mtrl_button_dark,
									null, false);
					// Get inner button
					final Button btn = (Button) buttonView
							.findViewById(R.id.ripple_button);
					// The button's view id becomes its dialog key, which MaterialButtonLayout
					// later sorts on when it stacks the buttons.
					btn.setId(key);
					btn.setText(button.text);

					if (color != 0)
						btn.setTextColor(color);

					// The listener does not fire at once; it defers dispatch until the ripple
					// animation has finished.
					btn.setOnClickListener(new ButtonClickListener(this, button,
							key));

					// The width wraps the button text, and the height is fixed by the
					// dialog_mtrl_button_height dimension.
					final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							getActivity()
									.getResources()
									.getDimensionPixelSize(
											R.dimen.dialog_mtrl_button_height));
					buttonContainer.addView(buttonView, params);
				}
			} else if (buttonContainer != null && config.getButtonCount() == 0)
				buttonContainer.setVisibility(View.GONE);
			// The hook's view is built with the dialog's themed context saved in onCreateDialog.
			if (styleContent != null && config.getItemListener() != null)
				styleContent.addView(config.getItemListener().createContentView(
						context));
		}
		// Cancel and show wiring applies to every style; a missing config closes the fragment
		// instead.
		if (config != null) {
			setCancelable(config.isCancelable());
			getDialog().setCanceledOnTouchOutside(config.isTouchOutside());
			// OnShowDispatcher forwards the show event to the config's listener and then to the
			// hook.
			getDialog().setOnShowListener(new OnShowDispatcher(this));
		} else dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root;

		// With no config there is nothing to inflate, so the base DialogFragment behaviour is
		// used.
		if (config == null) {
			root = super.onCreateView(inflater, container, savedInstanceState);
		} else {
			// Only light or dark is chosen here; isMaterial is checked later, in
			// onActivityCreated.
			if (config.getStyle().isLight()) {
				root = inflater.inflate(R.layout.dialog_mtrl_light, container,
						false);
			} else {
				root = inflater.inflate(R.layout.dialog_mtrl_dark, container,
						false);
			}
			titleView = (TextView) root.findViewById(R.id.title);
			messageView = (TextView) root.findViewById(R.id.message);
			messageScrollView = (ScrollView) root
					.findViewById(R.id.message_scrollview);
			contentFrame = (LinearLayout) root.findViewById(R.id.content_frame);
			styleContent = (FrameLayout) root.findViewById(R.id.style_content);
			buttonContainer = (MaterialButtonLayout) root
					.findViewById(R.id.button_container);
		}
		return root;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// setStyle must run before super.onCreateDialog so the created dialog picks up this theme.
		setStyle(DialogFragment.STYLE_NO_TITLE,
				ThemeHelper.getDialogThemeStyle(getActivity()));
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Saved for createContentView in onActivityCreated, so the hook content inherits the
		// dialog theme.
		this.context = dialog.getContext();
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs after the base dismissal handling, then passes the same DialogInterface on to the
		// caller.
		if (config != null && config.getOnDismissListener() != null) {
			config.getOnDismissListener().onDismiss(dialog);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (config != null && config.getOnCancelListener() != null) {
			config.getOnCancelListener().onCancel(dialog);
		}
	}

	public void setConfig(DialogParams config) {
		this.config = config;
	}

	// -- Internal
	private final Comparator buttonOrder = new ButtonOrderComparator(this);

	/**
	 * Maps button keys to sort ranks: positive 1, neutral 2, negative 3, and any other key 0.
	 */
	Integer buttonSortKey(Integer button) {
		switch (button) {
		case DialogInterface.BUTTON_POSITIVE:
			return 1;
		case DialogInterface.BUTTON_NEGATIVE:
			return 3;
		case DialogInterface.BUTTON_NEUTRAL:
			return 2;
		}
		return 0;
	}
}
