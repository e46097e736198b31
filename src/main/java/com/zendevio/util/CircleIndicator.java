/*
 * Draws one dot for each page of a bound ViewPager and highlights the current page by following
 * page selections. setViewPager registers a listener that stores the selected position and asks
 * for a redraw. onMeasure sizes the view to hold the row of dots plus padding, and onDraw centres
 * that row and paints each dot. Dot sizes are fixed in density-scaled pixels: a 4dp radius and an
 * 8dp gap.
 */
package com.zendevio.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page indicator: draws one dot per page of the bound ViewPager, the current page's dot filled
 * white and the others grey.
 */
public class CircleIndicator extends View {
    private ViewPager mViewPager;
    private int mCurrentPosition;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The position is stored before invalidate, so the next onDraw highlights the newly
            // selected page.
            mCurrentPosition = position;
            invalidate();
        }
    };

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mGap = 8 * density;
    }

    /**
     * Binds the indicator to the pager; call it after the pager's adapter is set.
     */
    public void setViewPager(ViewPager viewPager) {
        // Removing the listener from the previous pager first means page changes there no longer
        // move this indicator after it is rebound.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mCurrentPosition = mViewPager.getCurrentItem();
        // requestLayout is needed because the measured width depends on the page count, which can
        // differ for the new pager; invalidate alone would keep the old size.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // For example, 3 pages at density 2 give a radius of 8 and a gap of 16, so the width is
        // 3*16 + 2*16 = 80 px plus padding; 0 pages give padding only.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + (count > 0 ? count * 2 * mRadius + (count - 1) * mGap : 0));
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
        // Centres the row within the padded width. If the view is narrower than the row, the
        // difference is negative, so left falls below the left padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mCurrentPosition ? Color.WHITE : Color.GRAY);
            // Dot i's centre is one radius past left plus i steps of (diameter + gap). For
            // example, i = 2 with radius 8 and gap 16 lands at left + 8 + 2*32 = left + 72.
            canvas.drawCircle(left + mRadius + i * (2 * mRadius + mGap), cy, mRadius, mPaint);
        }
    }
}
