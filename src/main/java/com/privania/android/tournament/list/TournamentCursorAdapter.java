/*
 * Binds one tournament row from a cursor into a list item. tagViews stores each child view as a
 * tag on the row, and bindItem reads those tags back instead of searching the view tree on every
 * bind. bindItem sizes and tints the icons beside the followers and next-gameday texts, reads
 * cursor columns by fixed index, and fills the name, icon, counts and follow button. fade() and
 * setFromWizard set adapter-wide flags that every later bind applies. The column indices used here
 * must match the cursor's column order.
 */
package com.privania.android.tournament.list;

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
import com.privania.android.ui.views.buttons.TournamentFollowButton;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.CountryUtils;
import com.privania.android.utils.ThemeHelper;

public class TournamentCursorAdapter extends BaseCursorAdapter {

    private boolean fromWizard = false;

    private boolean faded = false;

    /**
     * Width and height passed to setBounds for both compound icons, read once from an integer
     * resource so every bind uses the same size.
     */
    private final int iconBoundSize;

    public TournamentCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
        iconBoundSize = context.getResources().getInteger(R.integer.inline_icon_bound_size);
    }

    public TournamentCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery, int label, int values) {
        super(context, layout, c, autoRequery, label, values);
        iconBoundSize = context.getResources().getInteger(R.integer.inline_icon_bound_size);
    }

    public void fade() {
        faded = true;
    }

    @Override
    protected void tagViews(View v) {
        // Each child is tagged under its own id, and bindItem fetches it with that id. Any view
        // bindItem uses must be tagged here. The follow button may be absent from the layout,
        // which bindItem allows for.
        v.setTag(R.id.list_separator, v.findViewById(R.id.list_separator));
        v.setTag(R.id.tournament_name, v.findViewById(R.id.tournament_name));
        v.setTag(R.id.tournament_icon, v.findViewById(R.id.tournament_icon));
        v.setTag(R.id.followers_count, v.findViewById(R.id.followers_count));
        v.setTag(R.id.next_gameday, v.findViewById(R.id.next_gameday));
        v.setTag(R.id.tournament_follow_button, v.findViewById(R.id.tournament_follow_button));
    }

    @Override
    public void bindItem(View v, Context context, Cursor cursor) {
        View separator = (View) v.getTag(R.id.list_separator);
        TextView name = (TextView) v.getTag(R.id.tournament_name);
        ImageView icon = (ImageView) v.getTag(R.id.tournament_icon);
        TextView followers = (TextView) v.getTag(R.id.followers_count);
        TextView nextGameday = (TextView) v.getTag(R.id.next_gameday);
        TournamentFollowButton button = (TournamentFollowButton) v.getTag(R.id.tournament_follow_button);
        // From API 17, relative drawables are used and index 0 is the start drawable; its bounds
        // are reset on every bind. Below 17, the left drawable is used and sized only when its
        // right edge is still 0 or less. Both texts need a start or left drawable in the layout,
        // because drawables[0] is used directly.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            Drawable[] drawables = followers.getCompoundDrawablesRelative();
            drawables[0].setBounds(0,0, iconBoundSize, iconBoundSize);
            followers.setCompoundDrawablesRelative(AppUtils.tintDrawable(drawables[0], ThemeHelper.getDefaultSecondaryColor(context)), null, null, null);

            drawables = nextGameday.getCompoundDrawablesRelative();
            drawables[0].setBounds(0,0, iconBoundSize, iconBoundSize);
            nextGameday.setCompoundDrawablesRelative(AppUtils.tintDrawable(drawables[0], ThemeHelper.getDefaultSecondaryColor(context)), null, null, null);
        } else {
            Drawable[] drawables = followers.getCompoundDrawables();
            if(drawables[0].getBounds().right<=0)
                drawables[0].setBounds(0,0, iconBoundSize, iconBoundSize);
            followers.setCompoundDrawables(AppUtils.tintDrawable(drawables[0], ThemeHelper.getDefaultSecondaryColor(context)), null, null, null);

            drawables = nextGameday.getCompoundDrawables();
            if(drawables[0].getBounds().right<=0)
                drawables[0].setBounds(0,0, iconBoundSize, iconBoundSize);
            nextGameday.setCompoundDrawables(AppUtils.tintDrawable(drawables[0], ThemeHelper.getDefaultSecondaryColor(context)), null, null, null);
        }

        // The first row hides its separator with INVISIBLE rather than GONE, so it keeps the same
        // height as the other rows.
        if(cursor.getPosition()==0){
            separator.setVisibility(View.INVISIBLE);
        } else
            separator.setVisibility(View.VISIBLE);
        // The follower count is stored as text and parsed here. A null or non-numeric value throws
        // NumberFormatException.
        int followerCount = Integer.valueOf(cursor.getString(19));
        // Column 24 equal to 1 marks the tournament as followed. A negative value makes a faded
        // row dim.
        int isFollowed = cursor.getInt(24);
        String nextGamedayDate = AppUtils.formatOptionalDate(cursor.getInt(18));
        String tournamentName = cursor.getString(7);
        String iconUrl = cursor.getString(9);
        // With no icon URL, the flag for the country id in column 3 is shown instead.
        if(TextUtils.isEmpty(iconUrl)){
            String countryCode = CountryUtils.getCountryCode(cursor.getInt(3));
            iconUrl = AppUtils.getFlagFileName(countryCode);
        }
        // The follow state is added to the stored count. For example, 120 stored with isFollowed 1
        // shows 121, and with isFollowed -1 it shows 119.
        followers.setText(AppUtils.formatCount(followerCount + isFollowed));
        nextGameday.setText(!TextUtils.isEmpty(nextGamedayDate)?nextGamedayDate:"-");
        // Column 6 is used as the name when column 7 is empty.
        name.setText(!TextUtils.isEmpty(tournamentName)?tournamentName:cursor.getString(6));
        icon.setContentDescription(name.getText());
        imageLoader.displayImage(AppUtils.toAbsoluteUrl(iconUrl), icon, Privania.displayOptions);

        // The button is null when the row layout has no follow button, and then this step is
        // skipped.
        if(button!=null){
            button.setFollowed(isFollowed==1);
            button.setTournamentId(cursor.getInt(1));
            button.setFromWizard(fromWizard);
            if(faded)
                button.applyFadedStyle();
            else
                button.applyDefaultStyle();
        }
        // Alpha is set in both branches because rows are recycled: a row dimmed to 0.25 must be
        // reset to 1 when it shows a tournament whose value is not negative. When the adapter is
        // not faded, alpha is never touched.
        if(faded){
            if(isFollowed<0){
                v.setAlpha(0.25f);
            } else {
                v.setAlpha(1f);
            }
        }
    }

    public void setFromWizard(boolean wizard){
        fromWizard = wizard;
    }
}
