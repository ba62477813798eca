/*
 * Notification list adapter whose section headers show the full date formatted from column 7. Each
 * row binds its title, text and time from columns 5, 6 and 7. A row's separator is hidden when it
 * is the last cursor row or when the next cursor row starts a new section.
 */
package com.privania.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.utils.AppUtils;

public class NotificationListAdapter extends BaseListAdapter {


	public NotificationListAdapter(final Context context, final int itemLayoutId,
			final Cursor cursor, final boolean hasHeaderRow, final int headerLayoutId,
			final int textColumn) {
		super(context, itemLayoutId, cursor, hasHeaderRow, headerLayoutId, textColumn);
	}

	@Override
	protected void initHeaderView(final View view) {
		view.setTag(R.id.card_title,
				view.findViewById(R.id.card_title));
	}

	@Override
	protected void bindHeaderView(final View view, final Context context,
			final Cursor cursor) {
		final TextView title = (TextView) view.getTag(R.id.card_title);

        // The header is bound at the cursor row it precedes, so it shows that row's full date.
        title.setText(AppUtils.formatDate(R.string.date_format_full, cursor.getLong(7)));
	}

	@Override
	protected void initItemView(final View view) {
        view.setTag(R.id.list_separator, view.findViewById(R.id.list_separator));
        view.setTag(R.id.notification_title, view.findViewById(R.id.notification_title));
        view.setTag(R.id.notification_time, view.findViewById(R.id.notification_time));
        view.setTag(R.id.notification_text, view.findViewById(R.id.notification_text));
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
        final View separator = (View) view.getTag(R.id.list_separator);
        final TextView title = (TextView) view.getTag(R.id.notification_title);
        final TextView time = (TextView) view.getTag(R.id.notification_time);
        final TextView text = (TextView) view.getTag(R.id.notification_text);

		title.setText(cursor.getString(5));
        text.setText(cursor.getString(6));
        time.setText(AppUtils.formatDate(AppUtils.getTimeFormatResId(), cursor.getLong(7)));

		// This is a cursor row, which is what the sectionStarts keys read by isSectionStart hold.
		final int position = cursor.getPosition();
		final int last = cursor.getCount();
		final boolean hide;
		// E.g. with 10 rows, row 9 hides its separator, while row 2 hides it only if a section
		// starts at row 3.
		if (position == (last - 1)) {
			hide = true;
		} else if (position >= (last - 1)) {
			hide = false;
		} else {
			// no separator right before a new section
			final boolean nextIsSection = isSectionStart(position + 1);
			hide = nextIsSection;
		}
        separator.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

}
