/*
 * Draws one short line per ViewPager page, centred in the view, with the line of the nearest page
 * drawn opaque and the others translucent; the page count and position fields come from
 * IndicatorBase.
 */
package com.privania.android.ui.views.pager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A row of short lines, one per page of a ViewPager, centred; the current page's line is solid.
 */
public class LinePageIndicator extends IndicatorBase {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	public LinePageIndicator(Context context) {
		this(context, null);
	}

	public LinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setStrokeWidth(3 * mDensity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Unless the height is exact, the view is as tall as the 3 dp stroke plus its vertical
		// padding.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : (int) (3 * mDensity) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float lineWidth = 12 * mDensity;
		float gap = 4 * mDensity;
		// Centring example at density 1 with three pages: the row is 3 * 12 + 2 * 4 = 44 px, so in
		// a 100 px view it starts at 28.
		float left = (getWidth() - count * lineWidth - (count - 1) * gap) / 2f;
		float y = getHeight() / 2f;
		// The highlight moves to the next page once the swipe is past the halfway point, because
		// the page plus the offset is rounded.
		int selected = Math.round(mCurrentPage + mPageOffset);
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == selected ? 0xffffffff : 0x66ffffff);
			float x = left + i * (lineWidth + gap);
			canvas.drawLine(x, y, x + lineWidth, y, mPaint);
		}
	}
}
