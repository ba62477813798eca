/*
 * Drawer menu adapter over a cursor whose column 1 holds a group name, column 2 a numeric id,
 * column 3 a label, column 4 an image URL and column 5 a value turned into a country code. A
 * change of group becomes a section header titled from string resources. Rows in the fixed groups
 * get a label and icon chosen by id, id 0 rows in other groups become "more" links, and the
 * remaining rows load a remote image or a country flag. Only data rows are enabled, and readInt
 * finds the adapter position of the row with a given group and id.
 */
package com.privania.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.ui.fragments.system.IntSettingsSource;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.CountryUtils;
import com.privania.android.utils.ThemeHelper;

public class NavigationDrawerAdapter extends BaseListAdapter implements IntSettingsSource {

	public NavigationDrawerAdapter(final Context context, final int itemLayoutId,
			final Cursor cursor, final boolean hasHeaderRow, final int headerLayoutId,
			final int textColumn) {
		super(context, itemLayoutId, cursor, hasHeaderRow, headerLayoutId, textColumn);
	}

	@Override
	protected void initHeaderView(final View view) {
		// Child views are cached as tags on the header view so bindHeaderView reads them without
		// new lookups.
		view.setTag(R.id.list_separator, view.findViewById(R.id.list_separator));
		view.setTag(R.id.card_title,
				view.findViewById(R.id.card_title));
	}

	@Override
	protected void bindHeaderView(final View view, final Context context,
			final Cursor cursor) {
        final View separator = (View) view.getTag(R.id.list_separator);
        final TextView title = (TextView) view.getTag(R.id.card_title);

        final String group = cursor.getString(1);
		// Group names compare ignoring case; unknown groups fall back to the label in column 3.
		if ("tournament".equalsIgnoreCase(group)) {
			title.setText(R.string.menu_tournaments);
		} else if ("team".equalsIgnoreCase(group)) {
			title.setText(R.string.default_label_teams);
		} else if ("other".equalsIgnoreCase(group) || "privania".equalsIgnoreCase(group)) {
			title.setText(R.string.privania);
		} else {
			title.setText(cursor.getString(3));
		}

		// The header for cursor row 0 hides its separator; later headers show it.
		separator.setVisibility((cursor.getPosition() == 0) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void initItemView(final View view) {
        view.setTag(R.id.link_title, view.findViewById(R.id.link_title));
        view.setTag(R.id.link_icon, view.findViewById(R.id.link_icon));
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
        final ImageView icon = (ImageView) view.getTag(R.id.link_icon);
        final TextView title = (TextView) view.getTag(R.id.link_title);

        final String group = cursor.getString(1);
        final int uid = cursor.getInt(2);
        final String text;
        final boolean tintable;
        final Resources resources = context.getResources();

        // Cleared first because the view may be reused from another row.
        title.setText("");
		// In the fixed menu groups the id selects a resource label and icon; unknown ids use the
		// column 3 label with a transparent icon.
		if ("other".equalsIgnoreCase(group) || "privania".equalsIgnoreCase(group) || "prosporee".equalsIgnoreCase(group)) {
			switch (uid) {
			case 1:
				text = resources.getString(R.string.default_label_settings);
				icon.setImageResource(R.drawable.ab_ic_settings);
				break;
			case 2:
				text = resources.getString(R.string.rate_privania);
				icon.setImageResource(R.drawable.ab_ic_rate);
				break;
			case 3:
				text = resources.getString(R.string.default_label_feedback);
				icon.setImageResource(R.drawable.ab_ic_feedback);
				break;
			case 100:
				text = resources.getString(R.string.label_my_games);
				icon.setImageResource(R.drawable.ab_ic_privania);
				break;
			case 101:
				text = resources.getString(R.string.label_my_news);
				icon.setImageResource(R.drawable.ab_ic_news);
				break;
			case 102:
				text = resources.getString(R.string.date_today);
				icon.setImageResource(R.drawable.ab_ic_calendar);
				break;
			case 103:
				text = resources.getString(R.string.label_my_tournaments);
				icon.setImageResource(R.drawable.ab_ic_trophy);
				break;
			case 104:
				text = resources.getString(R.string.label_my_teams);
				icon.setImageResource(R.drawable.ab_ic_user_group);
				break;
			default:
				text = cursor.getString(3);
				icon.setImageResource(R.drawable.ab_ic_transparent);
				break;
			}
			title.setText(text);
			tintable = true;
		} else {
			// Id 0 in other groups marks a "more" link. Groups other than tournament and team get
			// an empty title, and no icon is set for them.
			if (cursor.getInt(2) == 0) {
				if ("tournament".equalsIgnoreCase(group)) {
					title.setText(R.string.label_more_tournaments);
					icon.setImageResource(R.drawable.ab_ic_plus);
					tintable = true;
				} else if ("team".equalsIgnoreCase(group)) {
					title.setText(R.string.label_more_teams);
					icon.setImageResource(R.drawable.ab_ic_plus);
					tintable = true;
				} else {
					title.setText("");
					tintable = true;
				}
			} else {
				// A remote image is used when column 4 is set; otherwise a flag file is derived
				// from column 5. Either way the path is made absolute before loading.
				final String theImageUrl = cursor.getString(4);
				title.setText(cursor.getString(3));
				final String displayImageUrl;
				if (TextUtils.isEmpty(theImageUrl)) {
					displayImageUrl = AppUtils.getFlagFileName(CountryUtils.getCountryCode(cursor.getInt(5)));
				} else {
					displayImageUrl = theImageUrl;
				}
                imageLoader.displayImage(AppUtils.toAbsoluteUrl(displayImageUrl), icon, Privania.displayOptions);
                // Images loaded this way are left untinted.
                tintable = false;
			}
		}

		// The icon's content description mirrors the title; only rows marked tintable get the
		// theme's secondary colour as tint.
		if (icon != null) {
			icon.setContentDescription(title.getText());
			if (tintable) {
				AppUtils.tintDrawable(icon.getDrawable(), ThemeHelper.getDefaultSecondaryColor(context));
			}
		}
    }

	@Override
	public boolean isEnabled(final int position) {
		// Headers and the title row can never be selected here, whatever isHeaderEnabled returns.
		return isDataItem(position);
	}

	@Override
	public int readInt(final String key, final int defaultValue) {
		// An empty key skips the search and returns -1, as does a null or closed cursor.
		if (!TextUtils.isEmpty(key)) {
			final Cursor cursor = getCursor();
			if ((cursor != null) && !cursor.isClosed()) {
				// The position is saved and restored so the scan leaves the cursor where it was; a
				// position before the first row is not restored.
				final int originalPosition = cursor.getPosition();
				final int adapterPos;
				cursor.moveToPosition(-1);
				int cursorPosition = -1;
				while (cursor.moveToNext()) {
					final String group = cursor.getString(1);
					final int uid = cursor.getInt(2);
					// defaultValue doubles as the id to match. The first row whose group equals
					// key, case-sensitively here, and whose id equals it wins.
					if (key.equals(group) && (uid == defaultValue)) {
						cursorPosition = cursor.getPosition();
						break;
					}
				}
				if (originalPosition >= 0) {
					cursor.moveToPosition(originalPosition);
				}
				// A miss leaves cursorPosition at -1, which maps to -1. E.g. a match at cursor row
				// 4, with sections starting at rows 0 and 3, gives adapter position 6.
				adapterPos = toAdapterPosition(cursorPosition);
				return adapterPos;
			}
		}
		return -1;
	}
}
