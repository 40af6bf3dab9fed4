/*
 * Draws one outlined circle for each page of the bound pager's adapter, plus a filled circle at
 * the current page plus the scroll fraction, so the fill slides between circles while the pager
 * scrolls. setViewPager registers the indicator as the pager's page change listener and drops it
 * from any earlier pager. The three page callbacks update mCurrentPage and mPageOffset, redraw,
 * then pass the event on to the listener given to setOnPageChangeListener. The page count is read
 * from the adapter at each measure and draw. setViewPager must come before setCurrentItem, which
 * uses the bound pager directly.
 */
package com.jalbetor.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jalbetor.R;

/**
 * A row of circles, one per page of the bound ViewPager; the filled one is the current page and
 * slides along as the pager scrolls.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius in pixels. onMeasure and onDraw also use it as the gap between circles.
     */
    private float mRadius;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    /**
     * Fraction, from 0 up to but not including 1, of the way from mCurrentPage to the next page,
     * as reported by onPageScrolled.
     */
    private float mPageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 3 dp in pixels, so on a density of 2 the radius is 6 px.
        mRadius = 3 * density;
        mPagePaint.setStyle(Paint.Style.STROKE);
        mPagePaint.setStrokeWidth(density);
        mPagePaint.setColor(getResources().getColor(R.color.jalbetor_darker_gray));
        mFillPaint.setColor(getResources().getColor(R.color.jalbetor_darker_blue));
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
    }

    /**
     * The width of the outline of the circles; 0 draws the thinnest line.
     */
    public void setStrokeWidth(float width) {
        mPagePaint.setStrokeWidth(width);
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Detach from the earlier pager so that its scrolling no longer moves this indicator.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        // The width depends on the new adapter's page count, so a new measure pass is needed.
        requestLayout();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        // Set here as well so the fill moves at once, without waiting for the pager's callbacks.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    private int getCount() {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        // 0 without a pager or an adapter: onDraw then draws nothing, and onMeasure sizes the view
        // for padding and stroke only.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A page can be selected while a swipe is still settling. Only with no offset left is the
        // fill moved here; otherwise onPageScrolled keeps moving it.
        if (mPageOffset == 0) {
            mCurrentPage = position;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Circles are 2 radii wide with one radius between them.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        float stroke = mPagePaint.getStrokeWidth();
        // For 5 pages, radius 6, stroke 2 and no padding: 60 + 24 + 4 + 1 = 89. The +1 covers what
        // the int cast cuts off.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(0, count - 1) * mRadius + 2 * stroke + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2 * stroke + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Centre to centre: one diameter plus one radius of gap.
        float spacing = 3 * mRadius;
        // The row is centred in the view.
        float firstX = (getWidth() - (count - 1) * spacing) / 2f;
        // Vertical centre of the area inside the padding.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(firstX + i * spacing, y, mRadius, mPagePaint);
        }
        // For example, page 2 with offset 0.5 draws the fill halfway between circles 2 and 3.
        canvas.drawCircle(firstX + (mCurrentPage + mPageOffset) * spacing, y, mRadius, mFillPaint);
    }
}
