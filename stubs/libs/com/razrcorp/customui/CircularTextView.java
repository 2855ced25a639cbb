/* Stand-in for the maker's UI library class com.razrcorp.customui.CircularTextView (served by no registry). */
package com.razrcorp.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView drawn on a filled circle with an outline (e.g. a user's initial in place of a
 * picture). Colours are given as "#rrggbb" text, the outline width in pixels.
 */
public class CircularTextView extends AppCompatTextView {

    private final Paint solidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    {
        // No circle until the colours are set; the text sits in the middle.
        solidPaint.setColor(Color.TRANSPARENT);
        strokePaint.setColor(Color.TRANSPARENT);
        setGravity(Gravity.CENTER);
    }

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStrokeWidth(int width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setStrokeColor(String color) {
        strokePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setSolidColor(String color) {
        solidPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = strokePaint.getStrokeWidth();
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, strokePaint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - stroke, solidPaint);
        super.onDraw(canvas);
    }
}
