/*
 * Draws an indeterminate progress arc whose shape comes only from the time since start(): draw()
 * turns the elapsed uptime into a cycle number, a phase, a sweep and a start angle. While running,
 * each draw asks the host view for another frame, so the spinner moves only as long as the host
 * keeps drawing it. stop() only clears the start time, so the next draw shows a still 10-degree
 * arc at angle 0 in the first colour.
 */
package com.privania.android.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

/**
 * Indeterminate material spinner: an arc that grows and shrinks while it turns, taking the next
 * of its colours each cycle. While running it redraws its host view every frame.
 */
public class MaterialProgressDrawable extends Drawable implements Animatable {

	/**
	 * Length in milliseconds of one grow-and-shrink cycle; each new cycle also moves to the next
	 * colour.
	 */
	private static final long CYCLE = 1333L;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArc = new RectF();
	private final View mParent;
	private int[] mColors = {0xffcccccc};
	private long mStart = -1;

	public MaterialProgressDrawable(Context context, View parent) {
		mParent = parent;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	public void setColors(int[] colors) {
		mColors = colors;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		// Example: 2000 ms after start, cycle is 1 and f is 667/1333, about 0.5004, so the arc is
		// just into its shrinking half.
		long elapsed = mStart < 0 ? 0 : SystemClock.uptimeMillis() - mStart;
		int cycle = (int) (elapsed / CYCLE);
		float f = (elapsed % CYCLE) / (float) CYCLE;
		// first half: the head runs ahead (the arc grows); second half: the tail catches up
		float eased = (float) (1 - Math.cos(Math.PI * (f < 0.5f ? f * 2 : (f - 0.5f) * 2))) / 2f;
		// The sweep goes from 10 to 270 degrees in the first half and back to 10 in the second; at
		// f = 0.25 the eased value is 0.5, giving a sweep of 140.
		float sweep = f < 0.5f ? 10 + 260 * eased : 270 - 260 * eased;
		// The base angle advances 260 per cycle, which is exactly where the tail stops at the end
		// of the previous cycle, so cycles join without a jump; the elapsed * 0.18 term adds a
		// steady turn of 180 degrees per second.
		float start = cycle * 260 + (f < 0.5f ? 0 : 260 * eased) + elapsed * 0.18f;
		// setColor replaces the paint's alpha, so the alpha from setAlpha is saved here and put
		// back after the colour changes.
		int alpha = mPaint.getAlpha();
		// The colour index wraps: with three colours, cycle 4 uses colour 1. An empty array makes
		// this modulo divide by zero.
		mPaint.setColor(mColors[cycle % mColors.length]);
		mPaint.setAlpha(alpha);
		float inset = mPaint.getStrokeWidth();
		// The radius is half the smaller side minus the stroke width, which keeps the round-capped
		// stroke inside the bounds.
		float size = Math.min(getBounds().width(), getBounds().height()) / 2f - inset;
		mArc.set(getBounds().centerX() - size, getBounds().centerY() - size,
				getBounds().centerX() + size, getBounds().centerY() + size);
		canvas.drawArc(mArc, start % 360, sweep, false, mPaint);
		if (isRunning()) {
			mParent.postInvalidateOnAnimation();
		}
	}

	@Override
	public void start() {
		// A call while already running is ignored, so the animation is not restarted.
		if (!isRunning()) {
			mStart = SystemClock.uptimeMillis();
			invalidateSelf();
		}
	}

	@Override
	public void stop() {
		mStart = -1;
	}

	@Override
	public boolean isRunning() {
		return mStart >= 0;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
