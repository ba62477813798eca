/*
 * Draws the ViewPager titles as a strip with at most three entries, the nearest page and its two
 * neighbours. Each title sits at a position set by its distance from the current scroll position
 * and fades with that distance. An underline marks the selected title. Touches the base class does
 * not take are read as taps, and a tap in the left or right third moves one page.
 */
package com.privania.android.ui.views.pager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.privania.android.R;
import com.privania.android.utils.ThemeHelper;

/**
 * Title strip of a ViewPager: the current page's title in the middle with an underline, the
 * neighbours' titles at the sides; titles slide with the pager. A tap on a side title moves there.
 */
public class TitlePageIndicator extends IndicatorBase {

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private final int mTextColor;

	public TitlePageIndicator(Context context) {
		this(context, null);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mTextColor = ThemeHelper.getForegroundColor(context);
		mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mLinePaint.setColor(0xffffffff);
		if (getBackground() == null) {
			// the strip sits on the theme's primary colour unless the layout gives one
			setBackgroundColor(ThemeHelper.getPrimaryColor(context));
		}
	}

	/**
	 * A PagerTitleProvider adapter is asked first, then the standard getPageTitle; a null title
	 * becomes an empty string, and every title is upper-cased. The pager must already have an
	 * adapter.
	 */
	private String getTitle(int position) {
		PagerAdapter adapter = mViewPager.getAdapter();
		CharSequence title = adapter instanceof PagerTitleProvider
				? ((PagerTitleProvider) adapter).getTitle(position) : adapter.getPageTitle(position);
		return title == null ? "" : title.toString().toUpperCase();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Unless the height is exact, the strip uses the viewpager_indicator_height dimension.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec)
				: getResources().getDimensionPixelSize(R.dimen.viewpager_indicator_height);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float width = getWidth();
		float lineHeight = 3 * mDensity;
		float padding = 16 * mDensity;
		// Centres the text vertically in the height left above the underline; ascent is negative,
		// so the half sum of descent and ascent shifts the baseline down.
		float baseline = (getHeight() - lineHeight) / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
		float position = mCurrentPage + mPageOffset;
		int selected = Math.round(position);
		// Only the selected page and its immediate neighbours are drawn, clipped to the valid page
		// range.
		for (int i = Math.max(0, selected - 1); i <= Math.min(count - 1, selected + 1); i++) {
			String title = getTitle(i);
			float textWidth = mTextPaint.measureText(title);
			float distance = i - position;
			// Example with a 360 px width at density 1: padding is 16, and a title at distance 0.5
			// is centred at 180 + 0.5 * 164 = 262 before it is clamped.
			float center = width / 2f + distance * (width / 2f - padding);
			// side titles stay inside the strip
			center = Math.max(Math.min(center, width - padding - textWidth / 2f), padding + textWidth / 2f);
			// Opacity falls linearly from 255 at distance 0 to 140 at distance 1 or more.
			int alpha = (int) (255 * (1f - 0.45f * Math.min(1f, Math.abs(distance))));
			// setColor resets the alpha, so the faded alpha is applied after it.
			mTextPaint.setColor(i == selected ? 0xffffffff : mTextColor);
			mTextPaint.setAlpha(alpha);
			canvas.drawText(title, center - textWidth / 2f, baseline, mTextPaint);
			if (i == selected) {
				canvas.drawRect(center - textWidth / 2f, getHeight() - lineHeight,
						center + textWidth / 2f, getHeight(), mLinePaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (super.onTouchEvent(event)) {
			return true;
		}
		int count = getCount();
		if (count == 0) {
			return false;
		}
		// The view returns true for every event once pages exist, so it keeps receiving the
		// gesture through to ACTION_UP, where the tap is judged by which third of the width it
		// lands in.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float third = getWidth() / 3f;
			if (event.getX() < third && mCurrentPage > 0) {
				setCurrentItem(mCurrentPage - 1);
			} else if (event.getX() > 2 * third && mCurrentPage < count - 1) {
				setCurrentItem(mCurrentPage + 1);
			}
		}
		return true;
	}
}
