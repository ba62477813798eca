/*
 * Image view that draws its picture clipped to a circle, with an optional ring and drop shadow.
 * The constructor reads border and shadow attributes. onDraw turns the current drawable into a
 * bitmap once per new drawable, scales it to the smaller side of the canvas and paints it through
 * a BitmapShader. Measuring uses the size from the parent when it is given; otherwise it uses the
 * size from the last update.
 */
package com.privania.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privania.android.R;
import com.privania.android.StyleableAttributes;

public class CircularImageView extends ImageView {
    private final Paint borderPaint = new Paint();
    private final Paint bitmapPaint = new Paint();
    private int borderWidth = 0;
    private BitmapShader shader;
    private Drawable sourceDrawable;
    /**
     * Side length of the square bitmap the shader was built from; -1 means it has not been
     * computed for the current drawable.
     */
    private int size = -1;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.circularImageViewStyle);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bitmapPaint.setAntiAlias(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributes.CircularImageView, defStyleAttr, 0);
        try {
            // Border is enabled by default; its default width is 4dp rounded to pixels, so density
            // 2 gives (int)(8.0 + 0.5) = 8.
            if (a.getBoolean(0, true)) {
                setBorderWidth(
                        a.getDimensionPixelOffset(
                                1,
                                (int) (4.0f * getContext().getResources().getDisplayMetrics().density + 0.5f)));
                setBorderColor(a.getColor(2, Color.WHITE));
            }
            if (a.getBoolean(3, false)) {
                addShadow();
            }
        } catch (Exception e) {
            // Keep the defaults when the attributes cannot be read
        } finally {
            a.recycle();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {

        boolean update = false;
        Bitmap bitmap = null;
        // The drawable is compared by identity; a new drawable clears the shader and size so both
        // are rebuilt for it.
        if (getDrawable() != sourceDrawable) {
            bitmap = drawableToBitmap(getDrawable());
            sourceDrawable = getDrawable();
            update = true;
            shader = null;
            size = -1;
            if (bitmap == null) {
                return;
            }
        }

        if (update) {
            // The square side is the smaller canvas dimension, so a 120 by 100 view draws a circle
            // based on 100.
            size = Math.min(
                    canvas.getWidth(),
                    canvas.getHeight()
            );

            if (shader == null) {
                shader = new BitmapShader(
                        Bitmap.createScaledBitmap(bitmap, size, size, false),
                        Shader.TileMode.CLAMP,
                        Shader.TileMode.CLAMP
                );
                bitmapPaint.setShader(shader);
            }
        }

        // With size 100 and border 8, this is 42, the centre is at 8 + 42 = 50, the ring radius is
        // 42 + 8 - 4 = 46 and the image radius is 42 - 4 = 38.
        int circleCenter = (size - (borderWidth * 2)) / 2;

        if (borderWidth > 0) {
            canvas.drawCircle(borderWidth + circleCenter, borderWidth + circleCenter,
                    ((size - (borderWidth * 2)) / 2) + borderWidth - 4.0f, borderPaint);
        }

        canvas.drawCircle(borderWidth + circleCenter, borderWidth + circleCenter,
                ((size - (borderWidth * 2)) / 2) - 4.0f, bitmapPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.requestLayout();
        this.invalidate();
    }

    public void setBorderColor(int borderColor) {
        if (borderPaint != null) {
            borderPaint.setColor(borderColor);
        }
        this.invalidate();
    }

    public void addShadow() {
        // Shadow layers on a stroke paint need software rendering, so the layer type is switched
        // before the shadow is set.
        setLayerType(LAYER_TYPE_SOFTWARE, borderPaint);
        borderPaint.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables are drawn into a new ARGB bitmap of their intrinsic size, or of the view
        // size when they have none.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            return specSize;
        }
        return size;
    }

    private int measureHeight(int measureSpecHeight) {
        int specMode = MeasureSpec.getMode(measureSpecHeight);
        int specSize = MeasureSpec.getSize(measureSpecHeight);
        int size = 0;

        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            size = specSize;
        } else {
            size = this.size;
        }
        // Two pixels are added to the height in every mode, including EXACTLY.
        size = size + 2;

        return size;
    }
}
