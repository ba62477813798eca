/*
 * Stand-in for ViewPagerIndicator's TitlePageIndicator: draws the current page's title in the
 * middle and its neighbours' at the sides, moving with the pager, over a footer line; a tap on a
 * side goes to that page.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TitlePageIndicator extends LinkedIndicator {

	private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFooter = new Paint();
	private final int mTextColor;
	private final int mSelectedColor;
	private final float mPadding;
	private final float mFooterHeight;

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary,
				android.R.attr.textColorSecondary, android.R.attr.colorAccent});
		mSelectedColor = a.getColor(0, 0xFFFFFFFF);
		mTextColor = a.getColor(1, 0xFFAAAAAA);
		mFooter.setColor(a.getColor(2, 0xFF33B5E5));
		a.recycle();
		mText.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
		mPadding = 8 * density;
		mFooterHeight = 3 * density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = mText.getFontMetrics();
		int height = (int) (fm.descent - fm.ascent + 2 * mPadding + mFooterHeight);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = mLink.getCount();
		float width = getWidth();
		// With no adapter or no pages this draws nothing; the real indicator throws
		// IllegalStateException when given a pager without an adapter.
		if (count == 0 || width == 0) return;
		float position = mLink.mPage + mLink.mOffset;
		int selected = Math.round(position);
		float baseline = mPadding - mText.getFontMetrics().ascent;
		for (int i = Math.max(0, selected - 2); i <= Math.min(count - 1, selected + 2); i++) {
			String title = mLink.getTitle(i).toString();
			mText.setTypeface(i == selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			mText.setColor(i == selected ? mSelectedColor : mTextColor);
			float textWidth = mText.measureText(title);
			float left = width / 2 + (i - position) * width / 2 - textWidth / 2;
			if (Math.abs(i - position) < 1.5f) {
				left = Math.max(mPadding, Math.min(left, width - mPadding - textWidth));
			}
			canvas.drawText(title, left, baseline, mText);
		}
		float bottom = getHeight();
		canvas.drawRect(0, bottom - mFooterHeight / 3, width, bottom, mFooter);
		canvas.drawRect(width / 3, bottom - mFooterHeight, width * 2 / 3, bottom, mFooter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mLink.mPager == null || mLink.getCount() == 0) return false;
		// Only the release of a tap is acted on here; the real indicator also drags the pager
		// along with a finger moved across it.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			int current = mLink.mPager.getCurrentItem();
			if (event.getX() < getWidth() / 3f && current > 0) {
				mLink.mPager.setCurrentItem(current - 1);
			} else if (event.getX() > getWidth() * 2 / 3f && current < mLink.getCount() - 1) {
				mLink.mPager.setCurrentItem(current + 1);
			}
		}
		return true;
	}
}
