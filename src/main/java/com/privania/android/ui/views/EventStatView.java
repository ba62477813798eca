/*
 * Draws two horizontal bars that meet at the centre and compare a home value with a visitor value.
 * Each bar grows out from the middle in proportion to its share of the total. The larger value
 * gets the dark colour and the other gets the light one. Colours and starting values come from
 * attributes; the setters only store new values and do not call invalidate.
 */
package com.privania.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.privania.android.StyleableAttributes;

public class EventStatView extends View {

    private final Paint paint;
    private int colorDark, colorLight, backgroundColor;
    private int valueHome = 0,
            valueVisitor = 0;

    public EventStatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttributes.EventStatView, 0, 0);
        try {

            backgroundColor = a.getInteger(2, 0);
            colorDark = a.getInteger(0, 0);
            colorLight = a.getInteger(1, 0);

            valueHome = a.getInteger(3, 0);
            valueVisitor = a.getInteger(4, 0);

        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shared paint is reset on each draw so no colour or shader from a previous draw
        // carries over.
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        int pl = getPaddingLeft();
        int pt = getPaddingTop();
        int pr = getWidth() - getPaddingRight();
        int pb = getHeight() - getPaddingBottom();
        int width = pr - pl;
        float ctrP = pl + (float) width / 2;
        // On a tie neither side is greater, so both bars use the light colour.
        int homeColor = valueHome > valueVisitor ? colorDark : colorLight;
        int visColor = valueVisitor > valueHome ? colorDark : colorLight;
        // If both values are zero, both shares are 0 and neither bar extends out from the centre.
        float odds = valueHome + valueVisitor > 0 ? (float) valueHome / (valueHome + valueVisitor) : 0;
        float oddv = valueHome + valueVisitor > 0 ? (float) valueVisitor / (valueHome + valueVisitor) : 0;
        canvas.drawColor(backgroundColor);
        paint.setColor(homeColor);
        // Home grows left and visitor grows right, with a 4-pixel gap each side of centre; home 3
        // and visitor 1 over width 200 give a home bar from centre minus 75 to centre minus 4, and
        // a visitor bar from centre plus 4 to centre plus 25.
        canvas.drawRect(ctrP - (float) width / 2.0f * odds, pt, ctrP - 4.0f, pb, paint);
        paint.setColor(visColor);
        canvas.drawRect(ctrP + 4.0f, pt, ctrP + (float) width / 2.0f * oddv, pb, paint);
    }

    public int getColorDark() {
        return colorDark;
    }

    public void setColorDark(int colorDark) {
        this.colorDark = colorDark;
    }

    public int getColorLight() {
        return colorLight;
    }

    public void setColorLight(int colorLight) {
        this.colorLight = colorLight;
    }

    public int getValueHome() {
        return valueHome;
    }

    public void setValueHome(int valueHome) {
        this.valueHome = valueHome;
    }

    public int getValueVisitor() {
        return valueVisitor;
    }

    public void setValueVisitor(int valueVisitor) {
        this.valueVisitor = valueVisitor;
    }
}
