/* Stand-in for ViewPagerIndicator's LinePageIndicator: one short line per page, centred, the current page's highlighted. */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class LinePageIndicator extends LinkedIndicator {

	private final Paint mUnselected = new Paint();
	private final Paint mSelected = new Paint();
	private final float mLineWidth;
	private final float mGap;
	private final float mStroke;

	public LinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Colours come from the theme's accent and a fixed grey. The indicator's own style
		// attributes are not read, unlike in the real LinePageIndicator.
		TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
		mSelected.setColor(a.getColor(0, 0xFF33B5E5));
		a.recycle();
		mUnselected.setColor(0xFFBBBBBB);
		mLineWidth = 12 * density;
		mGap = 4 * density;
		mStroke = 2 * density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (mStroke + getPaddingTop() + getPaddingBottom() + mGap * 2);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = mLink.getCount();
		if (count == 0) return;
		int selected = Math.round(mLink.mPage + mLink.mOffset);
		float left = (getWidth() - count * mLineWidth - (count - 1) * mGap) / 2;
		float top = (getHeight() - mStroke) / 2;
		for (int i = 0; i < count; i++) {
			float x = left + i * (mLineWidth + mGap);
			canvas.drawRect(x, top, x + mLineWidth, top + mStroke, i == selected ? mSelected : mUnselected);
		}
	}
}
