/*
 * Binds a cursor of events into a list that puts a tournament header row above each run of rows
 * sharing the same value in column 3. calculateSectionHeaders walks the whole cursor and records
 * list positions for headers, counting header slots as well as rows. getView uses those positions
 * to build header rows itself and hands every other position to the parent adapter, which ends in
 * newView and bindView. Each header's stored value is read as a Unix time in seconds and shown as
 * a short date. The flag from setForceDate is passed on to the status text of every event row.
 */
package com.privania.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.util.Helpers;
import com.privania.android.view.CursorAdapterSections;
import com.privania.android.view.FollowButton;
import com.privania.android.view.StandingsIconOnClickListener;
import com.privania.android.view.TournamentOnClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventListSectionsAdapter extends CursorAdapterSections {
	
	/**
	 * Passed to Helpers.getShortEventStatus in bindView, and changed only through setForceDate.
	 */
	private boolean mForceDate = false;
	
	private final Activity mActivity;
	private final ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * When true, rows that are not finished show a follow button.
	 */
	private final boolean mTournamentEvents;
	/**
	 * When true, headers get click listeners on the tournament name and the standings icon;
	 * otherwise the standings icon is hidden.
	 */
	private final boolean mTournamentClickable;
	
	public EventListSectionsAdapter(Context context, Cursor c, Activity activity, boolean tournamentEvents, boolean tournamentClickable) {
		super(context, c, R.layout.events_list_item_header, 32, 10);
		
		mActivity = activity;
		mTournamentEvents = tournamentEvents;
		mTournamentClickable = tournamentClickable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Type 1 is an ordinary event row, so the parent adapter builds and binds it; every other
		// type is a header and is built here.
		if (getItemViewType(position) == 1) {
			return super.getView(position, convertView, parent);
		} else {
			CursorAdapterSections.ViewHolder holder;
			
			if (convertView == null) {
				holder = new CursorAdapterSections.ViewHolder();
	            // Header views are inflated from mSectionResource, which is set by the parent
	            // adapter.
	            convertView = mLayoutInflater.inflate(mSectionResource, null);
	            holder.tournamentIcomImageView = (ImageView) convertView.findViewById(R.id.tournament_icon);    
	            holder.tournamentNameTextView = (TextView) convertView.findViewById(R.id.tournament_name);
	            holder.tournamentStandingsIconView = (ImageView) convertView.findViewById(R.id.tournament_standing_icon);
	            
	            convertView.setTag(holder);
			} else {
	            holder = (CursorAdapterSections.ViewHolder) convertView.getTag();
			}

			Cursor c = (Cursor) getItem(position);
			
            // Moves the cursor to the row that getSectionForPosition gives for this header, so the
            // reads below come from the header's tournament and not from the item at this
            // position.
            c.moveToPosition(getSectionForPosition(position));
            
            String countryIcon = c.getString(6);
            final int sp_tid = c.getInt(38);
            final int tournamentStageId = c.getInt(3);
			final String tournamentName = c.getString(4);
			
            // Recycled header views still hold the previous tournament's flag and click listener,
            // so both are cleared before the new image loads and the new listeners are set.
            holder.tournamentIcomImageView.setImageBitmap(null);            
            holder.tournamentStandingsIconView.setOnClickListener(null);
            holder.tournamentStandingsIconView.setClickable(false);
            mImageLoader.displayImage(Application.getFlagCDN(countryIcon), holder.tournamentIcomImageView, Application.sDisplayImageOptions);
            
            // Tournament name
            TextView tournamentNameText = holder.tournamentNameTextView; 
            tournamentNameText.setText(tournamentName);
            tournamentNameText.setClickable(false);
            if (mTournamentClickable) {
            	ImageView standingIcon = holder.tournamentStandingsIconView;
            	standingIcon.setClickable(true);
            	standingIcon.setVisibility(View.VISIBLE);
            	standingIcon.setOnClickListener(new StandingsIconOnClickListener(mContext, sp_tid, tournamentName));
            	
            	tournamentNameText.setClickable(true);
            	tournamentNameText.setOnClickListener(new TournamentOnClickListener(mContext, sp_tid, tournamentStageId, tournamentName));
            } else {
            	// INVISIBLE rather than GONE keeps the icon's space, so the header layout stays
            	// the same whether or not clicks are on.
            	holder.tournamentStandingsIconView.setVisibility(View.INVISIBLE);
            }
		}
		
		return convertView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Resources r = context.getResources();
		
		final long ts = cursor.getInt(10);
		final String status_type = cursor.getString(7);
		// A null status counts as started, so the scores are shown.
		final boolean notstarted = (status_type != null && status_type.equalsIgnoreCase("notstarted"));
		
		TextView status = (TextView) view.findViewById(R.id.status);
		TextView p1_name = (TextView) view.findViewById(R.id.p1_name);
		TextView p1_score = (TextView) view.findViewById(R.id.p1_score);
		TextView p2_name = (TextView) view.findViewById(R.id.p2_name);
		TextView p2_score = (TextView) view.findViewById(R.id.p2_score);
		View liveIndicator = view.findViewById(R.id.live_indicator);
    	
		// The name in column 19 is used when it is non-empty; otherwise the name falls back to
		// column 18. Columns 26 and 25 work the same way for the second side.
		if (!TextUtils.isEmpty(cursor.getString(19))) {
			p1_name.setText(cursor.getString(19));
		} else {
			p1_name.setText(cursor.getString(18));
		}
		
		TypedValue tv = new TypedValue();
		// resolveAttribute overwrites tv, so the bold resource id is copied out before the same
		// TypedValue is reused for the normal style.
		context.getTheme().resolveAttribute(R.attr.textBold, tv, true);
		final int textBoldResId = tv.resourceId;
		context.getTheme().resolveAttribute(R.attr.textNormal, tv, true);
		final int textNormalResId = tv.resourceId;
		
		// A value of 1 in column 33 makes the first name bold; column 34 does the same for the
		// second name.
		if (cursor.getInt(33) == 1) {
			p1_name.setTextAppearance(context, textBoldResId);
		} else {
			p1_name.setTextAppearance(context, textNormalResId);
		}
		
		// An empty string is set instead of leaving the old text, because a recycled row would
		// otherwise keep the previous event's score.
		p1_score.setText(notstarted ? "" : cursor.getString(16));
		
		if (!TextUtils.isEmpty(cursor.getString(26))) {
			p2_name.setText(cursor.getString(26));
		} else {
			p2_name.setText(cursor.getString(25));
		}
		
		if (cursor.getInt(34) == 1) {
			p2_name.setTextAppearance(context, textBoldResId);
		} else {
			p2_name.setTextAppearance(context, textNormalResId);
		}
		
		p2_score.setText(notstarted ? "" : cursor.getString(17));
		
    	final int h1_started_ts = cursor.getInt(14);
    	final int h2_started_ts = cursor.getInt(15);
		final int status_desc = cursor.getInt(8);
		
		status.setText(Helpers.getShortEventStatus(status_type, status_desc, ts, mForceDate, h1_started_ts, h2_started_ts));
		
		// In-progress events get a colored indicator and bold scores and status. Every other
		// status resets all four back to transparent and normal, which recycled rows need.
		if (status_type != null && status_type.equalsIgnoreCase("inprogress")) {
			TypedValue tv1 = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.colorDark, tv1, true);
			liveIndicator.setBackgroundColor(r.getColor(tv1.resourceId));
			p1_score.setTextAppearance(context, textBoldResId);
			p2_score.setTextAppearance(context, textBoldResId);
			status.setTextAppearance(context, textBoldResId);
		} else {
			liveIndicator.setBackgroundColor(r.getColor(android.R.color.transparent));
			p1_score.setTextAppearance(context, textNormalResId);
			p2_score.setTextAppearance(context, textNormalResId);
			status.setTextAppearance(context, textNormalResId);
		}
		
		// event following
		if (mTournamentEvents && status_type != null && !status_type.equalsIgnoreCase("finished")) {
			final FollowButton eventFollowing = (FollowButton) view.findViewById(R.id.btn_e_follow);
			eventFollowing.setMId(cursor.getInt(1));
			eventFollowing.setVisibility(View.VISIBLE);
			// Stops the button from taking focus, so the list row can still get item clicks.
			eventFollowing.setFocusable(false);
			// Column 35 equal to 1 means followed; the same value is set as both the checked state
			// and the default.
			if (cursor.getInt(35) == 1) {
				eventFollowing.setChecked(true);
				eventFollowing.setDefaultValue(true);
			} else {
				eventFollowing.setChecked(false);
				eventFollowing.setDefaultValue(false);
			}
		} else {
			final FollowButton eventFollowing = (FollowButton) view.findViewById(R.id.btn_e_follow);
			eventFollowing.setVisibility(View.GONE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Event rows are always inflated from events_list_item; header rows come from
		// mSectionResource in getView.
		return mActivity.getLayoutInflater().inflate(R.layout.events_list_item, null);
	}

	@Override
	protected void calculateSectionHeaders() {
		Cursor c = getCursor();
		
		// Both maps are rebuilt from scratch, so headers left over from an earlier cursor never
		// survive.
		sectionsIndexer.clear();
		sectionsHeader.clear();
		
		int i = 0;
		int count = 0;
		// Starting from an empty string means the first row with a non-null id always opens a
		// section.
		String previous = "";
		
		if (c != null) {
			// Resets to before the first row, so the scan covers the whole cursor wherever an
			// earlier read left it.
			c.moveToPosition(-1);
			while (c.moveToNext()) {
				String id = c.getString(3);
				// Rows with a null id never start a section; they join the section that is already
				// open.
				if (id != null && !id.equals(previous)) {
					// The key is the row index plus the headers placed so far. For ids A, A, B:
					// row 0 gets a header at 0 and count becomes 1, row 1 adds nothing, and row 2
					// gets its header at 2+1=3. The list then reads header, row, row, header, row.
					sectionsIndexer.put(i + count, id);
					
					// Header text is stored only when a header column has been set; a negative
					// index leaves sectionsHeader empty.
					if (mHeaderColumnIndex >= 0) {
						String header = c.getString(mHeaderColumnIndex);
						sectionsHeader.put(i + count, header);
					}
					previous = id;
					count++;
				}
				i++;
			}
		}
	}
	
	@Override
	public String getHeader(int position) {
		Resources r = mActivity.getResources();
		SimpleDateFormat sdf = new SimpleDateFormat(r.getString(R.string.date_format_extrashort));
		// The position must be a header position whose stored value is a number of seconds. It is
		// multiplied by 1000 because Date takes milliseconds, so 86400 becomes 86400000.
		long ts = Long.valueOf(sectionsHeader.get(Integer.valueOf(position)));
		return sdf.format(new Date(ts * 1000));
	}
	
	/** 
	 * Sets mForceDate value
	 * @param forceDate flag passed on to the event status formatting
	 */
	public final void setForceDate(boolean forceDate) {
		mForceDate = forceDate;
	}
	
}
