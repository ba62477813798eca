package com.privania.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.privania.android.db.NotifyingAsyncQueryHandler;

/**
 * Follow star of the older lists: a user toggle flips it and has the subclass write the follow row
 * for mId; the default value is the state stored before the user touched it.
 */
public abstract class FollowButton extends CheckBox implements NotifyingAsyncQueryHandler.AsyncListener {

	protected final Context mContext;
	protected NotifyingAsyncQueryHandler mQueryHandler;
	private int mId;
	private boolean mDefaultValue;

	public FollowButton(Context context) {
		super(context);
		mContext = context;
	}

	public FollowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public int getMId() {
		return mId;
	}

	public void setMId(int id) {
		mId = id;
	}

	public boolean getDefaultValue() {
		return mDefaultValue;
	}

	public void setDefaultValue(boolean value) {
		mDefaultValue = value;
	}

	@Override
	public void toggle() {
		super.toggle();
		onButtonClicked();
	}

	abstract void onButtonClicked();
}
