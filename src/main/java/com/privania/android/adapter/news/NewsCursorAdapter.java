/*
 * Binds news rows from a cursor: headline, source host, network image, publish time and two tinted
 * inline icons. Rows whose column 17 is 0 are drawn dimmed. The publish time is shown as a short
 * date or as a clock time, depending on whether it falls before the start of today. The image is
 * loaded with Volley's NetworkImageView, and its placeholder and error images come from the
 * current theme.
 */
package com.privania.android.adapter.news;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.adapter.BaseCursorAdapter;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.ThemeHelper;

public class NewsCursorAdapter extends BaseCursorAdapter {

	/**
	 * Edge length, in pixels, that each inline icon's bounds are set to before tinting.
	 */
	private final int iconSize;

	public NewsCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
		super(context, layout, c, autoRequery);
		// Save default icon size
		iconSize = context.getResources().getInteger(R.integer.inline_icon_bound_size);
	}

	@Override
	protected void initViewTags(View view) {
		view.setTag(R.id.news_container, view.findViewById(R.id.news_container));
		view.setTag(R.id.news_headline1, view.findViewById(R.id.news_headline1));
		view.setTag(R.id.news_image, view.findViewById(R.id.news_image));
		view.setTag(R.id.news_source, view.findViewById(R.id.news_source));
		view.setTag(R.id.news_published, view.findViewById(R.id.news_published));
	}

	@Override
	public void bindItemView(View view, Context context, Cursor cursor) {
		// Get views
		View container = (View) view.getTag(R.id.news_container);
		NetworkImageView image = (NetworkImageView) view.getTag(R.id.news_image);
		TextView headline = (TextView) view.getTag(R.id.news_headline1);
		TextView source = (TextView) view.getTag(R.id.news_source);
		TextView published = (TextView) view.getTag(R.id.news_published);
		// Get Data
		String imageUrl = cursor.getString(11);
		// Receives the theme's newsNoImage attribute; it is resolved again on each bind, so it
		// follows the theme of the context passed in.
		TypedValue typedValue = new TypedValue();

		headline.setText(cursor.getString(13));
		// Dim the item when its flag is unset
		if (cursor.getInt(17) == 0) {
			container.setAlpha(0.4f);
		} else {
			container.setAlpha(1.0f);
		}
		// The source label shows only the host part of the URL in column 2.
		source.setText(AppUtils.extractHost(cursor.getString(2)));
		context.getTheme().resolveAttribute(R.attr.newsNoImage, typedValue, true);
		image.setDefaultImageResId(typedValue.resourceId);
		image.setErrorImageResId(typedValue.resourceId);
		image.setImageUrl(imageUrl, Privania.getImageLoader());

		// Column 15 is compared with startOfTodaySeconds, so both values are in seconds. Example:
		// something published yesterday at 23:00 is earlier than today's start and shows an
		// extra-short date, while something published at 09:00 today shows a time.
		int publishedAt = cursor.getInt(15);
		int today = AppUtils.startOfTodaySeconds();
		if (publishedAt < today) {
			published.setText(AppUtils.formatDate(R.string.date_format_extrashort, publishedAt));
		} else {
			published.setText(AppUtils.formatDate(AppUtils.getTimeFormatResId(), publishedAt));
		}

		// Tint Drawables
		if (Build.VERSION.SDK_INT >= 17) {
			// On API 17 and above, slot 0 of the relative drawables is the start icon. Its bounds
			// are always reset to iconSize before it is tinted, because
			// setCompoundDrawablesRelative uses each drawable's own bounds.
			Drawable[] sourceDrawables = source.getCompoundDrawablesRelative();
			sourceDrawables[0].setBounds(0, 0, iconSize, iconSize);
			source.setCompoundDrawablesRelative(
			    AppUtils.tintDrawable(sourceDrawables[0], ThemeHelper.getDefaultSecondaryColor(context)), null, null, null);

			Drawable[] dateDrawables = published.getCompoundDrawablesRelative();
			dateDrawables[0].setBounds(0, 0, iconSize, iconSize);
			published.setCompoundDrawablesRelative(
			    AppUtils.tintDrawable(dateDrawables[0], ThemeHelper.getDefaultSecondaryColor(context)), null, null, null);
		} else {
			// Below API 17, slot 0 is the left icon. Bounds are set only when they are still empty
			// (right edge 0 or less), and every other drawable slot is set to null.
			Drawable[] sourceDrawables = source.getCompoundDrawables();
			if (sourceDrawables[0].getBounds().right <= 0) {
				sourceDrawables[0].setBounds(0, 0, iconSize, iconSize);
			}
			source.setCompoundDrawables(AppUtils.tintDrawable(sourceDrawables[0], ThemeHelper.getDefaultSecondaryColor(context)),
			    null, null, null);

			Drawable[] dateDrawables = published.getCompoundDrawables();
			if (dateDrawables[0].getBounds().right <= 0) {
				dateDrawables[0].setBounds(0, 0, iconSize, iconSize);
			}
			published.setCompoundDrawables(AppUtils.tintDrawable(dateDrawables[0], ThemeHelper.getDefaultSecondaryColor(context)),
			    null, null, null);
		}
	}

}
