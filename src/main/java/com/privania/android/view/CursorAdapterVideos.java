/*
 * Binds rows of a video cursor to grid cells that show a thumbnail and a title. newView inflates
 * each cell and caches its title and thumbnail views as tags. bindView reads those tags back,
 * sizes the thumbnail from the grid column width, loads the image from cursor column 8 through the
 * shared ImageLoader and sets the title from column 5.
 */
package com.privania.android.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privania.android.Application;
import com.privania.android.R;

public class CursorAdapterVideos extends SimpleCursorAdapter {
    private final ImageLoader mImageLoader;
    private final int mNumColumn;

    public CursorAdapterVideos(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        mImageLoader = ImageLoader.getInstance();
        // The column count is read once from an integer resource and divides the screen width in
        // every bindView call.
        mNumColumn = Application.getAppContext().getResources().getInteger(R.integer.grid_column_num);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.event_video_item, null);

        // Each child is stored as a tag keyed by its own id, so bindView on a recycled cell can
        // fetch it without searching the view tree again.
        view.setTag(R.id.video_title, view.findViewById(R.id.video_title));
        view.setTag(R.id.video_thumbnail, view.findViewById(R.id.video_thumbnail));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView videoTitle = (TextView) view.getTag(R.id.video_title);
        ImageView videoThumbnail = (ImageView) view.getTag(R.id.video_thumbnail);

        // Calculate a ratio for the Video-Thumbnail
        videoThumbnail.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Application.sWidthPixels / mNumColumn * 40 / 100));

        // The height set above is integer math done left to right: 1080 px wide with 3 columns
        // gives 1080/3 = 360, then 360*40/100 = 144 px high, and the width fills the parent.
        mImageLoader.displayImage(cursor.getString(8), videoThumbnail, Application.sDisplayImageOptions);
        videoTitle.setText(cursor.getString(5));
    }
}
