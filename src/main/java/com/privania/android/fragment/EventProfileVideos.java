/*
 * Shows an event's videos as a grid of thumbnails, filling rows of the container cell by cell with
 * a column count read from resources. Rows come from a CursorLoader over the event's videos URI,
 * newest video_id first, and createApiLoader attaches this fragment to a shared ApiLoader for the
 * same data. Tapping a thumbnail opens that video by id through a vnd.youtube intent, and youtube
 * searches the YouTube app for the two team names. onCreateView picks the empty-state content by
 * match status, and the image loader is set in onActivityCreated before thumbnails are bound.
 */
package com.privania.android.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.entities.EventVideos;
import com.privania.android.api.network.Request;
import com.privania.android.ui.PrivaniaActivity;

public class EventProfileVideos extends EventProfileFragment {

    private ImageLoader mImageLoader;
    
    @Override
    public int getEventProfileType() {
        return 6;
    }

    @Override
    String getAnalyticsTrackerId() {
        return "/event/videos";
    }
    
    @Override
    protected int getFragmentDataLoaderId() {
        return 6;
    }

    @Override
    public void generateContentView(Cursor data, ViewGroup container) {

        container.removeAllViews();
        data.moveToFirst();

        // With an empty cursor the container is only cleared, and the legal notice keeps its
        // current visibility.
        if (data.getCount() >= 1) {
            LayoutInflater inflater = mHostActivity.getLayoutInflater();
            final int grid_cols = mHostActivity.getResources().getInteger(R.integer.video_grid_columns);
            View row = null;
            
            boolean newRow = true;
            // newRow and targetColumn walk the grid: with 2 columns, item 1 opens a row in column
            // 1, item 2 fills column 2 and sets newRow, and item 3 opens a new row after
            // targetColumn, now 3, is reset to 1.
            int targetColumn = 1;

            while (!data.isAfterLast()) {
                
                // Create a new row if this is the first cell the current row
                if (newRow) {
                    row = inflater.inflate(R.layout.event_video_list_row, null);
                    container.addView(row);
                    newRow = false;
                }
                
                // Reset target column
                if (targetColumn > grid_cols) {
                    targetColumn = 1;
                }
                
                // Generate view
                View videoContainer = inflater.inflate(R.layout.event_video_item, null);
                // Cell height is 40% of one column's width in integer pixels, e.g. a 1080 px
                // screen with 2 columns gives 1080 / 2 = 540, then 540 * 40 / 100 = 216; the
                // button and thumbnail get the same height.
                videoContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                            (Application.sWidthPixels / grid_cols) * 40 / 100));
                Button videoButton = (Button) videoContainer.findViewById(R.id.video_button);
                videoButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                            (Application.sWidthPixels / grid_cols) * 40 / 100));
                videoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showVideo((String) v.getTag(R.id.video_title));
                    }
                });
                ImageView videoThumbnail = (ImageView) videoContainer.findViewById(R.id.video_thumbnail);
                TextView videoTitle = (TextView) videoContainer.findViewById(R.id.video_title);

                // Column 7 is the video id, stored on the button under the R.id.video_title tag
                // key and read back by the click listener; column 8 is the thumbnail URL and
                // column 5 the title.
                videoButton.setTag(R.id.video_title, data.getString(7));

                videoThumbnail.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                            (Application.sWidthPixels / grid_cols) * 40 / 100));
                mImageLoader.displayImage(data.getString(8),
                        videoThumbnail, Application.sDisplayImageOptions);
                videoTitle.setText(data.getString(5));

                // Add view to right column
                if (targetColumn == 1) {
                    LinearLayout column = (LinearLayout) row.findViewById(R.id.video_list_col_1);
                    column.addView(videoContainer);
                } else if (targetColumn == 2) {
                    LinearLayout column = (LinearLayout) row.findViewById(R.id.video_list_col_2);
                    column.addView(videoContainer);
                }
                
                // Increment target column and check for new row creation
                if (targetColumn == grid_cols) {
                    newRow = true;
                }
                targetColumn++;
                data.moveToNext();
            }
            
            if (data.getCount() > 0) {
                // The legal notice is looked up from the root view rather than the container and
                // shown once the cursor has items.
                container.getRootView().findViewById(R.id.event_video_legal).setVisibility(View.VISIBLE);
            } else {
                container.getRootView().findViewById(R.id.event_video_legal).setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        
        Loader<Cursor> ret = null;
        if (id == 6) {
            CursorLoader loader = new CursorLoader(mHostActivity,
                    EventVideos.buildUri(mEventId, false),
                    EventVideos.EventVideosQuery.PROJECTION, null, null, "video_id DESC");
            loader.setUpdateThrottle(2000L);
            ret = loader;
        } else {
            ret = super.onCreateLoader(id, args);
        }
        
        return ret;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Once the match has a status other than notstarted, the empty container's children are
        // replaced by the video-specific empty layout; with no status or before kickoff, the
        // no-info lines get the not-started and video explanation strings.
        if (mStatusType != null && !mStatusType.equals("notstarted")) {
            LinearLayout emptyContainer = (LinearLayout) v.findViewById(R.id.evnetProfileEmptyContainer);
            emptyContainer.removeAllViews();
            emptyContainer.addView(LayoutInflater.from(mHostActivity).inflate(R.layout.event_video_empty, null));
        } else {
            TextView t1 = (TextView)v.findViewById(R.id.event_noinfo_text1);
            TextView t2 = (TextView)v.findViewById(R.id.event_noinfo_text2);
            t1.setText(R.string.nodata_notstarted);
            t2.setText(R.string.nodata_video_exp);
        }
        
        return v;
    }
    
    @Override
    protected void createApiLoader() {

        if (mApiLoader == null) {
            String key = EventVideos.buildUri(mEventId, true).toString();
            mApiLoader = Application.getApiLoaderManager().getApiLoader(key);

            if (mApiLoader == null) {
                mApiLoader = new ApiLoader(mHostActivity.getContentResolver(), this);
                mApiLoader.setId(key);
                Request request = new Request(EventVideos.buildUri(mEventId, true), EventVideos.getInstance());
                mApiLoader.setRequest(request);
                Application.getApiLoaderManager().addApiLoader(mApiLoader);
            }

            mApiLoader.addListener(this);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Assigned before the base call so it is already in place if the base class begins binding
        // content during its own setup.
        mImageLoader = ImageLoader.getInstance();        
        super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * Starts an ACTION_SEARCH limited to the YouTube package with a query of the form "team one -
     * team two"; if no activity accepts it, startActivity throws and a toast is shown instead.
     */
    public void youtube(View v) {
        try {
            Intent queryIntent = new Intent(Intent.ACTION_SEARCH);
            queryIntent.setPackage("com.google.android.youtube");
            queryIntent.putExtra("query", (mP1Name + " - " + mP2Name));
            startActivity(queryIntent);
        } catch (Exception e) {
            ((PrivaniaActivity)mHostActivity).showToast(R.string.error_noyoutube);
        }
    }
    
    /**
     * Passes the id both in the vnd.youtube URI and as the VIDEO_ID extra; a missing handler ends
     * in the same toast as youtube.
     */
    private void showVideo(String videoId) {
        try {
            Intent videoIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("vnd.youtube:" + videoId));
            videoIntent.putExtra("VIDEO_ID", videoId);
            startActivity(videoIntent);
        } catch (Exception e) {
            ((PrivaniaActivity)mHostActivity).showToast(R.string.error_noyoutube);
        }
    }
}
