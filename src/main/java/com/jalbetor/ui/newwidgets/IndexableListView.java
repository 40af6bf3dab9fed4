package com.jalbetor.ui.newwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with an index bar down its right edge: the titles of the list's sections, one under
 * the other. Touching or sliding over a title scrolls the list to the first row of that section.
 * The bar shows while fast scrolling is enabled; the sections come from
 * {@link #setSections(SectionIndexer)}, or else from an adapter that is a SectionIndexer.
 */
public class IndexableListView extends ListView {

    private static final int BAR_WIDTH_DP = 24;
    private static final int TEXT_SIZE_SP = 11;

    private SectionIndexer mIndexer;
    private boolean mIndexBarEnabled;
    private boolean mTracking;
    private int mCurrentSection = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBarWidth;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarWidth = BAR_WIDTH_DP * getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Shows or hides the index bar, which takes the place of the platform's fast scroller.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        mIndexBarEnabled = enabled;
        invalidate();
    }

    public void setSections(SectionIndexer indexer) {
        mIndexer = indexer;
        invalidate();
    }

    /**
     * Keeps the bar's mark on the section of the first visible row.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        SectionIndexer indexer = getIndexer();
        if (!mTracking && indexer != null && totalItemCount > 0) {
            mCurrentSection = indexer.getSectionForPosition(Math.max(0, firstVisibleItem - getHeaderViewsCount()));
            invalidate();
        }
    }

    private SectionIndexer getIndexer() {
        if (mIndexer != null) {
            return mIndexer;
        }
        return getAdapter() instanceof SectionIndexer ? (SectionIndexer) getAdapter() : null;
    }

    private Object[] getSections() {
        SectionIndexer indexer = getIndexer();
        Object[] sections = indexer == null ? null : indexer.getSections();
        return sections == null || sections.length == 0 ? null : sections;
    }

    private float sectionHeight(int count) {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = getSections();
        if (!mIndexBarEnabled || sections == null) {
            return;
        }
        float height = sectionHeight(sections.length);
        float x = getWidth() - mBarWidth / 2;
        for (int i = 0; i < sections.length; i++) {
            mPaint.setColor(i == mCurrentSection ? Color.BLACK : Color.GRAY);
            mPaint.setFakeBoldText(i == mCurrentSection);
            float y = getPaddingTop() + height * i + (height - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), x, y, mPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isOnIndexBar(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnIndexBar(ev)) {
                    break;
                }
                mTracking = true;
                // fall through: the touched title is scrolled to at once
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    scrollToSectionAt(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    mTracking = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnIndexBar(MotionEvent ev) {
        return mIndexBarEnabled && getSections() != null
                && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() >= getWidth() - mBarWidth;
    }

    private void scrollToSectionAt(float y) {
        Object[] sections = getSections();
        if (sections == null) {
            return;
        }
        int section = (int) ((y - getPaddingTop()) / sectionHeight(sections.length));
        mCurrentSection = Math.max(0, Math.min(section, sections.length - 1));
        setSelection(getIndexer().getPositionForSection(mCurrentSection) + getHeaderViewsCount());
        invalidate();
    }
}
