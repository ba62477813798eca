package com.privania.android.ui.views.buttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.widget.CompoundButtonCompat;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.privania.android.utils.ThemeHelper;

/**
 * A checkable follow star. A user toggle (a tap, or the row click that calls toggle) flips the
 * state and writes it through saveFollowStatus; setChecked/setFollowed only show a stored state.
 * Without a valid id (e.g. the follow limit is reached) the toggle is refused. Not focusable, so
 * a list row holding it still gets its item clicks.
 */
public abstract class BaseFollowButton extends CheckBox {

	final Context context;
	private boolean mWasFollowed;
	private boolean mToggling;

	public BaseFollowButton(Context context) {
		super(context);
		this.context = context;
		setFocusable(false);
	}

	public BaseFollowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setFocusable(false);
	}

	public BaseFollowButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setFocusable(false);
	}

	public abstract boolean hasValidId();

	protected abstract void saveFollowStatus();

	public boolean isFollowAllowed() {
		return hasValidId();
	}

	/** Whether the shown state, before the user's toggles, was followed. */
	protected boolean wasFollowed() {
		return mWasFollowed;
	}

	public void setFollowed(boolean followed) {
		setChecked(followed);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		if (!mToggling) {
			mWasFollowed = checked;
		}
	}

	@Override
	public void toggle() {
		if (isFollowAllowed()) {
			mToggling = true;
			super.toggle();
			mToggling = false;
			saveFollowStatus();
		}
	}

	/** Edit lists (my teams / my tournaments) show the star in the secondary colour. */
	public void showEditMode() {
		CompoundButtonCompat.setButtonTintList(this,
				ColorStateList.valueOf(ThemeHelper.getDefaultSecondaryColor(context)));
	}

	public void hideEditMode() {
		CompoundButtonCompat.setButtonTintList(this, null);
	}

	public void applyFadedStyle() {
		showEditMode();
	}

	public void applyDefaultStyle() {
		hideEditMode();
	}
}
