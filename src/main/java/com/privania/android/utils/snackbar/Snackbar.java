/*
 * Builds the bar's views only inside show(), adds them to the activity's content frame and posts
 * itself on that view as a Runnable that times out after DURATION milliseconds. The mView field is
 * the one piece of state that ties show, dismiss and the two endings together. dismiss() cancels
 * the pending timeout and detaches the view, and both onClick and run call it before telling the
 * callback. Set the message, action text, token and callback before show(), because they are read
 * only while the views are built.
 */
package com.privania.android.utils.snackbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bar with a message and one action at the bottom of the activity's content. Tapping the action
 * calls onAction; when the bar times out it calls onDismissed; dismiss() only removes it.
 */
public class Snackbar implements View.OnClickListener, Runnable {

	private static final long DURATION = 3500L;

	private final Context mContext;
	private String mMessage;
	private String mActionText;
	private int mToken;
	private SnackbarCallback mCallback;
	private View mView;

	private Snackbar(Context context) {
		mContext = context;
	}

	public static Snackbar make(Context context) {
		return new Snackbar(context);
	}

	public Snackbar setMessage(String message) {
		mMessage = message;
		return this;
	}

	public Snackbar setActionText(String actionText) {
		mActionText = actionText;
		return this;
	}

	public Snackbar setToken(int token) {
		mToken = token;
		return this;
	}

	public Snackbar setCallback(SnackbarCallback callback) {
		mCallback = callback;
		return this;
	}

	public int getToken() {
		return mToken;
	}

	public void show(Activity activity) {
		// Removes any bar this instance already shows, so calling show() twice leaves one bar and
		// one pending timeout.
		dismiss();
		final LinearLayout bar = new LinearLayout(mContext);
		bar.setBackgroundColor(0xFF323232);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		// This is 12 dp in pixels: at density 2.0, pad is 24, which gives 48 px on the left and 24
		// px on the other sides.
		final int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
		bar.setPadding(2 * pad, pad, pad, pad);

		final TextView message = new TextView(mContext);
		message.setTextColor(Color.WHITE);
		message.setText(mMessage);
		// A zero width with weight 1 makes the message take whatever width the action leaves.
		bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		final TextView action = new TextView(mContext);
		action.setTextColor(0xFFFFC107);
		action.setPadding(pad, 0, pad, 0);
		action.setText(mActionText);
		action.setOnClickListener(this);
		bar.addView(action);

		((ViewGroup) activity.findViewById(android.R.id.content)).addView(bar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mView = bar;
		// The timeout is posted on the bar itself, so removeCallbacks(this) in dismiss() can
		// cancel it.
		bar.postDelayed(this, DURATION);
	}

	public void dismiss() {
		if (mView != null) {
			mView.removeCallbacks(this);
			if (mView.getParent() != null) {
				((ViewGroup) mView.getParent()).removeView(mView);
			}
			mView = null;
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (mCallback != null) {
			mCallback.onAction(mToken);
		}
	}

	/** Timeout. */
	@Override
	public void run() {
		dismiss();
		if (mCallback != null) {
			mCallback.onDismissed(mToken);
		}
	}
}
