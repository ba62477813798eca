/*
 * Binds team rows showing a name, logo, follower count, next game day and an optional follow
 * button. initItemView tags each child view under its own id, and bindView reads the tags back,
 * sizes and tints the two inline icons, reads the row's columns and fills the views. Two flags
 * shape binding, and both are read only in bindView, so they must be set before rows are bound.
 * wizardMode is passed to each follow button. editMode switches buttons into edit mode and dims
 * rows by follow state.
 */
package com.privania.android.adapters.team;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapters.BaseCursorAdapter;
import com.privania.android.ui.views.buttons.TeamFollowButton;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;

/**
 * Adapter for team list rows.
 */
public class TeamListAdapter extends BaseCursorAdapter {

    /**
     * Copied into each follow button on bind and changed through setWizardMode.
     */
    private boolean wizardMode = false;
    /**
     * Turned on by enableEditMode. No method in this class turns it off.
     */
    private boolean editMode = false;
    private final int iconSize;

    public TeamListAdapter(final Context context, final int layout, final Cursor c) {
        // This constructor fixes autoRequery to false and takes no header settings.
        super(context, layout, c, false);

        iconSize = context.getResources().getInteger(R.integer.inline_icon_bound_size);
    }

    public TeamListAdapter(final Context context, final int layout, final Cursor c,
                           final boolean autoRequery, final int showHeader, final int headerLayout) {
        super(context, layout, c, autoRequery, showHeader, headerLayout);

        iconSize = context.getResources().getInteger(R.integer.inline_icon_bound_size);
    }

    public void enableEditMode() {
        editMode = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initItemView(final View v) {
        // separator
        v.setTag(R.id.list_separator, v.findViewById(R.id.list_separator));
        // main layout
        v.setTag(R.id.team_name, v.findViewById(R.id.team_name));
        v.setTag(R.id.team_icon, v.findViewById(R.id.team_icon));
        v.setTag(R.id.followers_count, v.findViewById(R.id.followers_count));
        v.setTag(R.id.next_gameday, v.findViewById(R.id.next_gameday));
        v.setTag(R.id.team_follow_button, v.findViewById(R.id.team_follow_button));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        // separator
        final View separator = (View) view.getTag(R.id.list_separator);
        // main layout
        final TextView textTeamName = (TextView) view.getTag(R.id.team_name);
        final ImageView ivTeam = (ImageView) view.getTag(R.id.team_icon);
        final TextView textFollower = (TextView) view.getTag(R.id.followers_count);
        final TextView textNextGD = (TextView) view.getTag(R.id.next_gameday);
        final TeamFollowButton followButton = (TeamFollowButton) view.getTag(R.id.team_follow_button);

        // separator
        if (cursor.getPosition() == 0) {
            // The first cursor row hides its separator and later rows show it. Setting both cases
            // keeps recycled views correct.
            separator.setVisibility(View.GONE);
        } else {
            separator.setVisibility(View.VISIBLE);
        }

        // icons
        if (Build.VERSION.SDK_INT >= 17) {
            // From API 17 the start drawable is read and always resized. Below that, the left
            // drawable is resized only while its bounds are empty. Both text views need a drawable
            // in that slot, or d[0] throws.
            Drawable[] d = textFollower.getCompoundDrawablesRelative();
            d[0].setBounds(0, 0, iconSize, iconSize);
            textFollower.setCompoundDrawablesRelative(AppUtils.tintDrawable(d[0],
                    ThemeHelper.getDefaultSecondaryColor(context)), null, null, null);
            d = textNextGD.getCompoundDrawablesRelative();
            d[0].setBounds(0, 0, iconSize, iconSize);
            textNextGD.setCompoundDrawablesRelative(AppUtils.tintDrawable(d[0],
                    ThemeHelper.getDefaultSecondaryColor(context)), null, null, null);
        } else {
            Drawable[] drawables = textFollower.getCompoundDrawables();
            if (drawables[0].getBounds().right <= 0) {
                drawables[0].setBounds(0, 0, iconSize, iconSize);
            }
            textFollower.setCompoundDrawables(AppUtils.tintDrawable(drawables[0],
                    ThemeHelper.getDefaultSecondaryColor(context)), null, null, null);
            drawables = textNextGD.getCompoundDrawables();
            if (drawables[0].getBounds().right <= 0) {
                drawables[0].setBounds(0, 0, iconSize, iconSize);
            }
            textNextGD.setCompoundDrawables(AppUtils.tintDrawable(drawables[0],
                    ThemeHelper.getDefaultSecondaryColor(context)), null, null, null);
        }

        // data
        final int followers = cursor.getInt(13);
        // This value is added to the follower count, so 10 in column 13 plus 1 here shows
        // formatCount(11). It is also compared with 1 for the button's follow state and tested for
        // being negative to dim the row in edit mode.
        final int isFollowed = cursor.getInt(17);
        // An empty result is shown as "-" when bound.
        final String nextGD = AppUtils.formatOptionalDate(cursor.getInt(12));
        // The name is taken from column 6, then column 4, with the empty string passed last to
        // AppUtils.getFirstNonEmptyString.
        final String teamName = AppUtils.getFirstNonEmptyString(cursor, 6, 4, "");
        String logoPath = cursor.getString(9);
        // A missing logo path falls back to a fixed relative path, which AppUtils.toAbsoluteUrl
        // makes absolute before loading.
        if (TextUtils.isEmpty(logoPath)) {
            logoPath = "/i/logos/70.png";
        }

        // binding
        textFollower.setText(AppUtils.formatCount(followers + isFollowed));
        textNextGD.setText(!TextUtils.isEmpty(nextGD) ? nextGD : "-");
        textTeamName.setText(teamName);
        ivTeam.setContentDescription(teamName);
        imageLoader.displayImage(AppUtils.toAbsoluteUrl(logoPath), ivTeam, Privania.logoImageOptions);
        // The follow button is optional in the layout. When present, it gets the follow state, the
        // id from column 1, the wizard flag and the edit state on every bind, so a recycled button
        // never keeps another row's values.
        if (followButton != null) {
            followButton.setFollowed(isFollowed == 1);
            followButton.setPid(cursor.getInt(1));

            followButton.setFromWizard(wizardMode);
            if (editMode) {
                followButton.showEditMode();
            } else {
                followButton.hideEditMode();
            }

        }

        // for edit mode set alpha
        if (editMode) {
            // In edit mode, a negative follow value dims the row: -1 gives alpha 0.25, while 0 or
            // 1 gives 1. Outside edit mode the alpha is left untouched.
            if (isFollowed < 0) {
                view.setAlpha(0.25f);
            } else {
                view.setAlpha(1f);
            }
        }
    }

    public void setWizardMode(final boolean wizardMode) {
        this.wizardMode = wizardMode;
    }
}
