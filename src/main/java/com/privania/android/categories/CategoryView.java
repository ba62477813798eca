/*
 * Binds category rows from a cursor into a sectioned list. Header rows show a group title, and
 * item rows show a category name plus a flag image loaded asynchronously. Each init method caches
 * child views as tags keyed by their own ids, so the bind methods read those tags instead of
 * searching the view tree. Country categories also get an accessibility description naming the
 * country.
 */
package com.privania.android.categories;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.privania.android.R;
import com.privania.android.adapters.BaseListAdapter;
import com.privania.android.utils.AppUtils;
import com.privania.android.utils.CountryUtils;

/**
 * Adapter class for displayed categories in the app.
 */
public class CategoryView extends BaseListAdapter {
    /**
     * Kept from the constructor's context so bindHeader can load the replacement title string.
     */
    private final Resources resources;
    /**
     * Built once and shared by every bindItem call. A transparent drawable is shown while loading,
     * on failure and for an empty URI, and images are cached in memory and on disk.
     */
    private final DisplayImageOptions imageOptions;

    /**
     * Construct an adapter with the given parameters.
     *
     * @param layout      The layout for each row.
     * @param c           The cursor to be used.
     * @param autoRequery If underlying data changes, whether to update.
     */
    public CategoryView(Context mContext, int layout, Cursor c, boolean autoRequery, int rid, int hrid) {
        super(mContext, layout, c, autoRequery, rid, hrid);
        resources = mContext.getResources();

        // Initialize image options
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ab_ic_transparent)
                .showImageOnFail(R.drawable.ab_ic_transparent)
                .showImageForEmptyUri(R.drawable.ab_ic_transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    protected void initHeaderViews(View view) {
        // bindHeader reads this tag; without it getTag returns null and setText would throw.
        view.setTag(R.id.card_title, view.findViewById(R.id.card_title));
    }

    @Override
    protected void bindHeader(View view, Context context, Cursor cursor) {
        final TextView title = (TextView) view.getTag(R.id.card_title);
        // Column 6 must be non-null here, because equalsIgnoreCase is called on the value itself.
        String name = cursor.getString(6);

        // Replace featured tournaments name for popular tournaments.
        if (name.equalsIgnoreCase("featured")) {
            // The match ignores case, so "Featured" and "FEATURED" are also replaced by the
            // localized label.
            name = resources.getString(R.string.label_popular_tournaments);
        }
        title.setText(name);
    }

    @Override
    protected void initViews(View item) {
        item.setTag(R.id.category_name, item.findViewById(R.id.category_name));
        item.setTag(R.id.category_icon, item.findViewById(R.id.category_icon));
    }

    @Override
    public void bindItem(View view, Context context, Cursor cursor) {
        final ImageView categoryIcon = (ImageView) view.getTag(R.id.category_icon);
        final TextView categoryName = (TextView) view.getTag(R.id.category_name);

        // Set accessibility fields
        if ("country".equalsIgnoreCase(cursor.getString(1))) {
            categoryIcon.setContentDescription(CountryUtils.getCountryName(mContext, cursor.getInt(2)));
        } else {
            categoryIcon.setContentDescription("");
        }

        categoryName.setText(cursor.getString(3));
        // The flag file name comes from column 4 and loads asynchronously, with the transparent
        // placeholder shown until it arrives.
        imageLoader.displayImage(
                AppUtils.getFlagFileName(cursor.getString(4)),
                categoryIcon, imageOptions);
    }

}
