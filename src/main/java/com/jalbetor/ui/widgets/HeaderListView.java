package com.jalbetor.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose current section header stays pinned at the top; the next section's header pushes
 * it up and out. A {@link HeaderAdapter} tells the state of the pinned header and fills it.
 */
public class HeaderListView extends ListView {

    protected View mHeaderView;
    protected boolean mHeaderViewVisible;
    protected int mHeaderViewWidth;
    protected int mHeaderViewHeight;

    private HeaderAdapter mHeaderAdapter;

    public HeaderListView(Context context) {
        super(context);
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The view drawn as the pinned header; it is not a row of the list.
     */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (view != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /**
     * A HeaderAdapter also becomes the scroll listener, which configures the header on each
     * scroll.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof HeaderAdapter) {
            mHeaderAdapter = (HeaderAdapter) adapter;
            setOnScrollListener(mHeaderAdapter);
        }
        super.setAdapter(adapter);
    }

    /**
     * @param position the first visible position, list header rows included
     */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || mHeaderAdapter == null) {
            return;
        }
        int listPosition = position - getHeaderViewsCount();
        switch (mHeaderAdapter.getPinnedHeaderState(listPosition)) {
            case HeaderAdapter.PINNED_HEADER_GONE:
                mHeaderViewVisible = false;
                break;
            case HeaderAdapter.PINNED_HEADER_VISIBLE:
                mHeaderAdapter.configurePinnedHeader(mHeaderView, listPosition, 255);
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case HeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                if (firstView != null) {
                    // The header rises with the bottom of the last row of its section and fades
                    // as it goes.
                    int bottom = firstView.getBottom();
                    int headerHeight = mHeaderView.getHeight();
                    int y = 0;
                    int alpha = 255;
                    if (bottom < headerHeight && headerHeight != 0) {
                        y = bottom - headerHeight;
                        alpha = (headerHeight + y) * 255 / headerHeight;
                    }
                    mHeaderAdapter.configurePinnedHeader(mHeaderView, listPosition, alpha);
                    if (mHeaderView.getTop() != y) {
                        mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                    }
                    mHeaderViewVisible = true;
                }
                break;
        }
        if (listPosition >= 0 && mHeaderAdapter.getSectionForPosition(listPosition) == 0
                && mHeaderAdapter.hideFirstSection()) {
            mHeaderViewVisible = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderView != null && mHeaderViewVisible) {
            canvas.save();
            canvas.translate(0, mHeaderView.getTop());
            mHeaderView.draw(canvas);
            canvas.restore();
        }
    }
}
