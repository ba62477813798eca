/*
 * Binds player rows. Each row shows name, photo, team name and card counts: total, red and yellow.
 * Image options pick a day or night avatar once, at construction. Child views are cached as tags
 * in initViews and read back in bindItem. There are no header rows here; PlayerCardView adds them.
 */
package com.privania.android.players;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.privania.android.R;
import com.privania.android.adapters.BaseListAdapter;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;

/**
 * Displays a player in a list along with his cards stats.
 */
public class PlayerView extends BaseListAdapter {
    /**
     * In night mode both the failure and the empty-URI image are the dark avatar, and in day mode
     * both are the light one, despite the mirrored conditions. The choice is fixed at
     * construction, so a theme change needs a new adapter.
     */
    private final DisplayImageOptions imageOptions;

    private final int inlineIconSize;

    public PlayerView(Context context, int layout, Cursor c, boolean autoRequery) {
        this(context, layout, c, autoRequery, -1, -1);
    }

    protected PlayerView(Context context, int layout, Cursor c, boolean autoRequery, int rid, int hrid) {
        super(context, layout, c, autoRequery, rid, hrid);

        inlineIconSize = context.getResources().getInteger(R.integer.inline_icon_bound_size);

        // Initialize image options
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ab_ic_transparent)
                .showImageOnFail(ThemeHelper.isNightMode(context) ? R.drawable.ic_avatar_user_dark : R.drawable.ic_avatar_user)
                .showImageForEmptyUri(!ThemeHelper.isNightMode(context) ? R.drawable.ic_avatar_user : R.drawable.ic_avatar_user_dark)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    protected void initHeaderViews(View view) {
        // Rows have no header
    }

    @Override
    protected void bindHeader(View view, Context context, Cursor cursor) {
        // Rows have no header
    }

    @Override
    protected void initViews(View item) {
        // bindItem reads every tag below without null checks, so item layouts must contain all
        // seven views.
        item.setTag(R.id.list_separator, item.findViewById(R.id.list_separator));
        item.setTag(R.id.player_name, item.findViewById(R.id.player_name));
        item.setTag(R.id.player_icon, item.findViewById(R.id.player_icon));
        item.setTag(R.id.cards_count, item.findViewById(R.id.cards_count));
        item.setTag(R.id.team_name, item.findViewById(R.id.team_name));
        item.setTag(R.id.cards_red, item.findViewById(R.id.cards_red));
        item.setTag(R.id.cards_yellow, item.findViewById(R.id.cards_yellow));
    }

    @Override
    public void bindItem(View view, Context context, Cursor cursor) {
        final View v = (View) view.getTag(R.id.list_separator);
        final ImageView playerIcon = (ImageView) view.getTag(R.id.player_icon);
        final TextView playerName = (TextView) view.getTag(R.id.player_name);
        final TextView cardsCount = (TextView) view.getTag(R.id.cards_count);
        final TextView teamName = (TextView) view.getTag(R.id.team_name);
        final TextView cardsRed = (TextView) view.getTag(R.id.cards_red);
        final TextView cardsYellow = (TextView) view.getTag(R.id.cards_yellow);

        // The separator is hidden only at cursor position 0, not through isFirstRow as in the
        // event adapters.
        if (cursor.getPosition() == 0) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }

        // The name must be set before the content description, which copies playerName's current
        // text.
        playerName.setText(cursor.getString(10));
        // The photo URL comes from column 21; an empty URI or a failed load shows the avatar
        // chosen in the constructor.
        imageLoader.displayImage(cursor.getString(21), playerIcon, imageOptions);

        // Set accessibility fields
        playerIcon.setContentDescription(playerName.getText());

        // The team name is chosen by AppUtils.pickNonEmpty from columns 26, 27 and 28.
        teamName.setText(AppUtils.pickNonEmpty(
                cursor.getString(26),
                cursor.getString(27),
                cursor.getString(28)));

        // The total adds red (7) and yellow (6). For example, 1 red and 3 yellow shows "4", "1"
        // and "3".
        cardsCount.setText(String.valueOf(cursor.getInt(7) + cursor.getInt(6)));
        cardsRed.setText(String.valueOf(cursor.getInt(7)));
        cardsYellow.setText(String.valueOf(cursor.getInt(6)));
    }

}
