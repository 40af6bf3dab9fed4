/*
 * Pins two header views over a list: a second header fixed at the top, and the first pinned
 * section header drawn just below it, which is pushed up and faded as the next section arrives.
 * onMeasure records both header sizes and onLayout places them. After each layout, and on every
 * scroll through the HeaderAdapter installed as scroll listener, configureHeaderView runs with the
 * first position lying under the second header. setAdapter accepts only a HeaderAdapter, and
 * onLayout positions the headers only when both are set.
 */
package com.jalbetor.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

/**
 * ListView that supports two sticky headers
 */
public class DoubleHeaderListView extends HeaderListView {

    // We postpone the start of appearance of the second header until the first list section after the second header view
    // gets out of the screen completely.
    private final static int SECOND_HEADER_NOT_APPEARS_FOR_SECTION_COUNT = 1;

    /**
     * Pinned at the top-left. Its measured height is the offset that every layout of mHeaderView
     * adds below it.
     */
    private View secondHeaderView;
    private int secondHeaderViewWidth;
    private int secondHeaderViewHeight;

    /**
     * The same object handed to super.setAdapter, kept typed so that pinned-header state, section
     * lookups and header configuration can be called on it.
     */
    protected HeaderAdapter adapter;

    /**
     * Centralized header view configuration code. Can be a bit tricky.
     */
    public void configureHeaderView(int position) {
        if (mHeaderView == null)
            return;

        // The second header stays invisible while list position 0 is the first visible row, and
        // appears once getFirstVisiblePosition reaches
        // SECOND_HEADER_NOT_APPEARS_FOR_SECTION_COUNT.
        secondHeaderView
                .setVisibility(
                        getFirstVisiblePosition() >= SECOND_HEADER_NOT_APPEARS_FOR_SECTION_COUNT ?
                                View.VISIBLE : View.INVISIBLE);

        // Adapter positions exclude the list's header views, so their count is subtracted. A
        // negative result makes getPinnedHeaderState return PINNED_HEADER_GONE.
        int listPosition = position - getHeaderViewsCount();
        int state = adapter.getPinnedHeaderState(listPosition);
        int alpha;
        switch (state) {
            case HeaderAdapter.PINNED_HEADER_GONE: {
                mHeaderViewVisible = false;
                break;
            }

            case HeaderAdapter.PINNED_HEADER_VISIBLE: {
                adapter.configurePinnedHeader(mHeaderView, listPosition, 255);
                // After a push-up, this moves the header back to its resting place just under the
                // second header.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, secondHeaderViewHeight, mHeaderViewWidth, mHeaderViewHeight + secondHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            }

            case HeaderAdapter.PINNED_HEADER_PUSHED_UP: {
                // The child index is the position relative to the first visible row. If that row
                // has no child, no layout or visibility change happens.
                View firstView = getChildAt(position - getFirstVisiblePosition());
                if (firstView != null) {
                    // Bottom is measured from the second header's lower edge. For example, with a
                    // second header of 40, a header of 60 and a row bottom of 70: bottom is 30, y
                    // is -30, alpha is (30*255)/60 = 127, and the header is laid out from 10 to
                    // 70.
                    int bottom = firstView.getBottom() - secondHeaderViewHeight;
                    int headerHeight = mHeaderView.getHeight();
                    int y;
                    if (bottom < headerHeight && headerHeight != 0) {
                        y = (bottom - headerHeight);
                        alpha = ((headerHeight + y) * 255) / headerHeight;
                    } else {
                        y = 0;
                        alpha = 255;
                    }
                    adapter.configurePinnedHeader(mHeaderView, listPosition, alpha);
                    // The header is re-laid out only when its top actually differs, which avoids a
                    // layout pass on every scroll event.
                    if (mHeaderView.getTop() != secondHeaderViewHeight + y) {
                        mHeaderView.layout(0, secondHeaderViewHeight + y, mHeaderViewWidth, mHeaderViewHeight + y + secondHeaderViewHeight);
                    }
                    mHeaderViewVisible = true;
                }
                break;
            }
        }

        // hideFirstSection overrides every state above for rows in section 0.
        int section = adapter.getSectionForPosition(listPosition);
        if (section == 0 && adapter.hideFirstSection()) {
            mHeaderViewVisible = false;
        }
    }

    /**
     * Setting either header turns fading edges off. The pair is positioned only once onLayout
     * finds both headers non-null.
     */
    public void setDoublePinnedHeaderView(View headerView, View secondHeaderView) {
        if (headerView != null || secondHeaderView != null) {
            setFadingEdgeLength(0);
        }

        this.mHeaderView = headerView;
        this.secondHeaderView = secondHeaderView;
        requestLayout();
    }

    public DoubleHeaderListView(Context context) {
        super(context);
    }

    public DoubleHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both headers are measured with the list's own specs after the list itself is measured,
        // so their sizes are ready for onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
        if (secondHeaderView != null) {
            measureChild(secondHeaderView, widthMeasureSpec, heightMeasureSpec);
            secondHeaderViewWidth = secondHeaderView.getMeasuredWidth();
            secondHeaderViewHeight = secondHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (mHeaderView != null && secondHeaderView != null) {
            // The second header goes at the top and the first header right below it. The pinned
            // state is then refreshed for the row that now sits under the second header.
            secondHeaderView.layout(0, 0, secondHeaderViewWidth, secondHeaderViewHeight);
            mHeaderView.layout(0, secondHeaderViewHeight, mHeaderViewWidth, mHeaderViewHeight + secondHeaderViewHeight);
            configureHeaderView(getFirstVisiblePositionBelowSecondHeader(getFirstVisiblePosition()));
        }
    }

    /**
     * Scans the visible children past the list header views for the first one whose top is at or
     * above the second header's height and whose bottom reaches it, then adds that child index to
     * the given position. Example: given 5, second header 40, child 1 spanning 30 to 90 gives 6.
     * When no child matches, the input is returned unchanged.
     */
    public int getFirstVisiblePositionBelowSecondHeader(int firstVisiblePosition) {
        int index = firstVisiblePosition;
        for (int i = getHeaderViewsCount(); i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() <= secondHeaderViewHeight && child.getBottom() > secondHeaderViewHeight - 1) {

                index += i;
                break;
            }
        }

        return index;
    }

    public void setAdapter(ListAdapter adapter) {
        // Any other adapter type throws IllegalArgumentException. The adapter also becomes the
        // scroll listener whose onScroll drives configureHeaderView.
        if (!(adapter instanceof HeaderAdapter)) {
            throw new IllegalArgumentException("Error");
        }
        if (this.adapter != null) {
            setOnScrollListener(null);
        }
        this.adapter = (HeaderAdapter)adapter;
        setOnScrollListener((HeaderAdapter)adapter);
        super.setAdapter(adapter);
    }

    /*
        Gestures whose accumulated horizontal distance exceeds the
        vertical distance are not intercepted, so they can be
        handled outside the list.
     */
    private float xDistance, yDistance, lastX, lastY;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                xDistance += Math.abs(curX - lastX);
                yDistance += Math.abs(curY - lastY);

                lastX = curX;
                lastY = curY;

                // Distances reset on ACTION_DOWN and accumulate over the gesture. Example: moves
                // of (5,2) then (3,4) total x 8 against y 6, so this move is not intercepted.
                if (xDistance > yDistance)
                    return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

}
