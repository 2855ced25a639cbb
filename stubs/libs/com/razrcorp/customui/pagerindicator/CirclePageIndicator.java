/* Stand-in for the maker's UI library class com.razrcorp.customui.pagerindicator.CirclePageIndicator (served by no registry). */
package com.razrcorp.customui.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager, centred in the view; the current page's dot is
 * filled, the others are outlined.
 */
public class CirclePageIndicator extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    {
        fillPaint.setColor(Color.DKGRAY);
        strokePaint.setColor(Color.DKGRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Follows the pager's pages from now on (and stops following the one set before).
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(pageListener);
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageListener);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrapped, the view is as wide as its dots and one dot and a half high.
        float radius = 4 * getResources().getDisplayMetrics().density;
        int count = viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        int width = (int) (count * 3 * radius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (3 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null)
            return;
        int count = viewPager.getAdapter().getCount();
        if (count == 0)
            return;
        float density = getResources().getDisplayMetrics().density;
        float radius = 4 * density;
        float gap = 3 * radius;
        float x = getWidth() / 2f - (count - 1) * gap / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * gap, y, radius, i == viewPager.getCurrentItem() ? fillPaint : strokePaint);
        }
    }
}
