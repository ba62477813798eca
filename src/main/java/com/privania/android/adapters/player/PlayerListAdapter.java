/*
 * Binds a cursor of player goal rows to list items showing an avatar, name, team and goal counts.
 * The constructor reads the inline icon size and builds one shared set of image options for the
 * avatars. initItemView caches each child view as a tag under its own id, and bindView reads those
 * tags back, fills the texts, starts the avatar load, and sizes and tints the icons on the two
 * goal labels. The header hooks are empty here, so only subclasses such as PlayerHeaderAdapter
 * fill a header row.
 */
package com.privania.android.adapters.player;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.privania.android.R;
import com.privania.android.adapters.BaseListAdapter;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;

/**
 * Adapter for player goal rows.
 */
public class PlayerListAdapter extends BaseListAdapter {

    /**
     * Square bound size, read from an integer resource, applied to the goal label icons.
     */
    private final int iconSize;
    /**
     * Built once per adapter and passed to every avatar load, so all rows share the same
     * placeholders and caching.
     */
    private final DisplayImageOptions displayOptions;

    public PlayerListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        this(context, layout, c, autoRequery, -1, -1);
    }

    protected PlayerListAdapter(final Context context, final int layout, final Cursor c,
                                final boolean autoRequery,
                                final int showHeader, final int headerLayout) {
        super(context, layout, c, autoRequery, showHeader, headerLayout);

        iconSize = context.getResources().getInteger(R.integer.inline_icon_bound_size);

        // A transparent drawable shows while loading. On failure and on an empty URI, both checks
        // pick the dark avatar in night mode and the light one otherwise. Results are cached in
        // memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ab_ic_transparent)
                .showImageOnFail(ThemeHelper.isNightMode(context) ?
                        R.drawable.ic_avatar_user_dark : R.drawable.ic_avatar_user)
                .showImageForEmptyUri(!ThemeHelper.isNightMode(context) ?
                        R.drawable.ic_avatar_user : R.drawable.ic_avatar_user_dark)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Left empty, so plain player lists draw no header content.
     */
    @Override
    protected void initHeaderView(View v) {
    }

    @Override
    protected void bindHeaderView(View view, Context context, Cursor cursor) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initItemView(final View v) {
        // separator
        v.setTag(R.id.list_separator, v.findViewById(R.id.list_separator));
        // main layout
        v.setTag(R.id.player_name, v.findViewById(R.id.player_name));
        v.setTag(R.id.player_icon, v.findViewById(R.id.player_icon));
        v.setTag(R.id.goal_count, v.findViewById(R.id.goal_count));
        v.setTag(R.id.team_name, v.findViewById(R.id.team_name));
        v.setTag(R.id.goals_regular, v.findViewById(R.id.goals_regular));
        v.setTag(R.id.goals_penalty, v.findViewById(R.id.goals_penalty));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // separator
        final View separator = (View) view.getTag(R.id.list_separator);
        // main layout
        final ImageView ivPlayerIcon = (ImageView) view.getTag(R.id.player_icon);
        final TextView tvPlayerName = (TextView) view.getTag(R.id.player_name);
        final TextView tvScoreTotal = (TextView) view.getTag(R.id.goal_count);
        final TextView tvTeamName = (TextView) view.getTag(R.id.team_name);
        final TextView tvScoreRegular = (TextView) view.getTag(R.id.goals_regular);
        final TextView tvScorePenalty = (TextView) view.getTag(R.id.goals_penalty);

        // separator
        if (cursor.getPosition() == 0) {
            // The first cursor row hides its separator and every later row shows it. Setting both
            // cases also resets recycled views.
            separator.setVisibility(View.GONE);
        } else {
            separator.setVisibility(View.VISIBLE);
        }

        //binding
        tvPlayerName.setText(cursor.getString(11));
        // The avatar URL comes from column 22. A null or empty value shows the empty-URI drawable
        // chosen in the constructor.
        imageLoader.displayImage(cursor.getString(22),
                ivPlayerIcon, displayOptions);
        ivPlayerIcon.setContentDescription(tvPlayerName.getText());
        // The team name is picked from columns 27, 28 and 29 by AppUtils.pickNonEmpty.
        tvTeamName.setText(AppUtils.pickNonEmpty(
                cursor.getString(27),
                cursor.getString(28),
                cursor.getString(29)));

        tvScoreTotal.setText(String.valueOf(cursor.getInt(5)));
        tvScoreRegular.setText(String.valueOf(cursor.getInt(5)));
        tvScorePenalty.setText(String.valueOf(cursor.getInt(6)));

        // From API 17 the start drawable is read and always resized. Below API 17 the left
        // drawable is used instead. Either way, slot 0 must hold a drawable in the layout, or d[0]
        // throws a NullPointerException.
        if (Build.VERSION.SDK_INT >= 17) {
            Drawable[] d = tvScorePenalty.getCompoundDrawablesRelative();
            d[0].setBounds(0, 0, iconSize, iconSize);
            tvScorePenalty.setCompoundDrawablesRelative(AppUtils.tintDrawable(d[0],
                    ThemeHelper.getDefaultSecondaryColor(context)), null, null, null);

            d = tvScoreRegular.getCompoundDrawablesRelative();
            d[0].setBounds(0, 0, iconSize, iconSize);
            tvScoreRegular.setCompoundDrawablesRelative(AppUtils.tintDrawable(d[0],
                    ThemeHelper.getDefaultSecondaryColor(context)), null, null, null);
        } else {
            Drawable[] drawables = tvScorePenalty.getCompoundDrawables();
            // setCompoundDrawables draws nothing for a drawable with empty bounds. A right edge of
            // 0 or less marks one that still needs a size, and drawables that already have bounds
            // keep them.
            if (drawables[0].getBounds().right <= 0) {
                drawables[0].setBounds(0, 0, iconSize, iconSize);
            }
            tvScorePenalty.setCompoundDrawables(AppUtils.tintDrawable(drawables[0],
                    ThemeHelper.getDefaultSecondaryColor(context)), null, null, null);

            drawables = tvScoreRegular.getCompoundDrawables();
            if (drawables[0].getBounds().right <= 0) {
                drawables[0].setBounds(0, 0, iconSize, iconSize);
            }
            tvScoreRegular.setCompoundDrawables(AppUtils.tintDrawable(drawables[0],
                    ThemeHelper.getDefaultSecondaryColor(context)), null, null, null);
        }
    }

}
