package com.privania.android;

/**
 * The attribute sets the custom views and preferences read by index; each is the declare-styleable of
 * the same name in res/values/attrs.xml, whose attributes are listed in the order of those indexes.
 */
public final class StyleableAttributes {
	public static final int[] EventStatView = R.styleable.EventStatView;
	public static final int[] MaterialProgressView = R.styleable.MaterialProgressView;
	public static final int[] TeamFollowButton = R.styleable.TeamFollowButton;
	public static final int[] EventFollowButton = R.styleable.EventFollowButton;
	public static final int[] TournamentFollowButton = R.styleable.TournamentFollowButton;
	public static final int[] CircularImageView = R.styleable.CircularImageView;
	public static final int[] ColorPreference = R.styleable.ColorPreference;

	private StyleableAttributes() {
	}
}
