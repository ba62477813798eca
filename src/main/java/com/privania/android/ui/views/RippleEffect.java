package com.privania.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.privania.android.R;

/**
 * Frame around a button that draws a ripple: on touch down a translucent circle grows from the
 * touch point over its bounds and fades within R.integer.ripple_duration. Touches still reach the
 * children; a disabled frame shows no ripple.
 */
public class RippleEffect extends FrameLayout {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mDuration;
	private float mX;
	private float mY;
	private long mStart = -1;

	public RippleEffect(Context context) {
		this(context, null);
	}

	public RippleEffect(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mPaint.setColor(0xff9e9e9e);
		mDuration = getResources().getInteger(R.integer.ripple_duration);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled()) {
			mX = event.getX();
			mY = event.getY();
			mStart = SystemClock.uptimeMillis();
			invalidate();
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mStart < 0) {
			return;
		}
		float t = (SystemClock.uptimeMillis() - mStart) / (float) Math.max(1, mDuration);
		if (t >= 1f) {
			mStart = -1;
			return;
		}
		float radius = (float) Math.hypot(Math.max(mX, getWidth() - mX), Math.max(mY, getHeight() - mY));
		mPaint.setAlpha((int) (0x60 * (1f - t)));
		canvas.drawCircle(mX, mY, radius * t, mPaint);
		postInvalidateOnAnimation();
	}
}
