/*
 * Lays children out row by row in as many equal columns as fit an 80 dp minimum, with every cell
 * as tall as the tallest child. Scrolling shifts the layout by mScroll instead of using View
 * scrolling. A down touch schedules mLongPress; moving past the touch slop cancels it and scrolls
 * instead. If the long press fires, mDragged and mTarget mark the picked view. onLayout places
 * that view under the finger and shifts the others, getChildDrawingOrder draws it on top, and drop
 * reorders the children on up or cancel. All of these read the same shared fields.
 */
package com.jalbetor.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Grid of the views added to it, in columns of equal width, that scrolls vertically. A tap on a
 * view reaches the OnItemClickListener; a long press calls the grid's own OnLongClickListener and
 * picks the view up: it follows the finger, the others make room, and dropping it tells the
 * OnRearrangeListener the old and new position. Touches are ignored while the grid is disabled.
 */
public class DraggableGridView extends ViewGroup {

    /**
     * Told how far the grid's content is scrolled, in pixels from the top.
     */
    public interface OnScrollListener {
        /**
         * offset equals mScroll: 0 at the top, and at most the content height minus the view
         * height.
         */
        void onScroll(DraggableGridView gridView, int offset);
    }

    private static final int MIN_COLUMN_WIDTH_DP = 80;

    private OnRearrangeListener mOnRearrangeListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private OnScrollListener mOnScrollListener;

    /**
     * Always at least 1, since indexAt, onLayout and contentHeight divide by it.
     */
    private int mColumns = 1;
    private int mCellWidth;
    private int mCellHeight;
    /**
     * Pixels the content is shifted up, kept within 0 and contentHeight() - getHeight().
     */
    private int mScroll;
    private boolean mGridEnabled = true;

    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mMoved;
    /**
     * -1 while nothing is dragged, otherwise the child index of the picked view. mTarget is the
     * slot it would drop into.
     */
    private int mDragged = -1;
    private int mTarget = -1;

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            // Uses the last touch point, since the finger may have moved within the slop before
            // the timeout.
            int index = indexAt(mLastX, mLastY);
            if (index != -1) {
                mDragged = index;
                mTarget = index;
                performLongClick();
                requestLayout();
            }
        }
    };

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        mOnRearrangeListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void onEnabledGridView() {
        mGridEnabled = true;
    }

    /**
     * Drops any touch in progress; the views keep their order.
     */
    public void onDisabledGridView() {
        mGridEnabled = false;
        removeCallbacks(mLongPress);
        // With mDragged cleared, the next layout puts the picked view back in its own slot, and
        // onRearrange is not called.
        mDragged = -1;
        requestLayout();
    }

    public void scrollToTop() {
        // Brings mScroll to 0 and still notifies the scroll listener.
        scrollGrid(-mScroll);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        float density = getResources().getDisplayMetrics().density;
        // For example, 1080 px at density 3: 1080 / 240 = 4.5, so 4 columns of 270 px.
        mColumns = Math.max(1, (int) (width / (MIN_COLUMN_WIDTH_DP * density)));
        mCellWidth = width / mColumns;
        mCellHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mCellHeight = Math.max(mCellHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(contentHeight(), heightMeasureSpec));
    }

    private int contentHeight() {
        // Rows are rounded up: 9 children in 4 columns make 3 rows.
        return (getChildCount() + mColumns - 1) / mColumns * mCellHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Clamped again because the children or the height may have changed. When the content is
        // shorter than the view, min gives a negative value and max makes it 0.
        mScroll = Math.max(0, Math.min(mScroll, contentHeight() - getHeight()));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == mDragged) {
                // Centred on the finger. mScroll is not subtracted because mLastX and mLastY are
                // already view coordinates.
                int left = (int) mLastX - mCellWidth / 2;
                int top = (int) mLastY - mCellHeight / 2;
                child.layout(left, top, left + mCellWidth, top + mCellHeight);
                continue;
            }
            // While a view is dragged the others close its old place and open its target.
            int slot = i;
            // Dragging child 1 to target 3 among 0 to 4: child 2 takes slot 1, child 3 takes slot
            // 2, and child 4 goes to slot 3 and then 4, which leaves slot 3 free.
            if (mDragged != -1) {
                if (i > mDragged) {
                    slot--;
                }
                if (slot >= mTarget) {
                    slot++;
                }
            }
            int left = slot % mColumns * mCellWidth;
            int top = slot / mColumns * mCellHeight - mScroll;
            child.layout(left, top, left + mCellWidth, top + mCellHeight);
        }
    }

    /**
     * The dragged view is drawn last, over the others.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Falls back to the normal order when the index is beyond the current child count.
        if (mDragged == -1 || mDragged >= childCount) {
            return i;
        }
        // The last draw goes to the dragged view and earlier draws skip it: with 4 children and
        // child 1 dragged, the order is 0, 2, 3, 1.
        if (i == childCount - 1) {
            return mDragged;
        }
        return i >= mDragged ? i + 1 : i;
    }

    /**
     * The position of the cell under the point, or -1.
     */
    private int indexAt(float x, float y) {
        // mCellHeight is 0 before any measure with children.
        if (mCellHeight == 0 || x < 0 || x >= mColumns * mCellWidth) {
            return -1;
        }
        // Adding mScroll turns the view coordinate into a content coordinate.
        int row = (int) ((y + mScroll) / mCellHeight);
        int index = row * mColumns + (int) (x / mCellWidth);
        // The separate negative check is needed because the int cast truncates toward zero, so a
        // point just above the content would otherwise give row 0.
        return y + mScroll < 0 || index >= getChildCount() ? -1 : index;
    }

    private void scrollGrid(int dy) {
        int scroll = Math.max(0, Math.min(mScroll + dy, contentHeight() - getHeight()));
        if (scroll != mScroll) {
            mScroll = scroll;
            requestLayout();
        }
        // Called even when the scroll did not change.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(this, mScroll);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every event while enabled means children never get touches; the grid handles taps
        // and drags itself.
        return mGridEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mGridEnabled) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mMoved = false;
                postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mMoved && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    mMoved = true;
                    removeCallbacks(mLongPress);
                }
                if (mDragged != -1) {
                    // Over empty space the target keeps its last value.
                    int target = indexAt(x, y);
                    if (target != -1) {
                        mTarget = target;
                    }
                    mLastX = x;
                    mLastY = y;
                    requestLayout();
                } else if (mMoved) {
                    // Moving the finger up gives a positive dy, which scrolls further into the
                    // content.
                    scrollGrid((int) (mLastY - y));
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mLongPress);
                if (mDragged != -1) {
                    drop();
                } else if (!mMoved && mOnItemClickListener != null) {
                    int index = indexAt(x, y);
                    if (index != -1) {
                        // No AdapterView is passed; the id equals the position.
                        mOnItemClickListener.onItemClick(null, getChildAt(index), index, index);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                if (mDragged != -1) {
                    drop();
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    /**
     * Moves the dragged view to its target place among the children, then tells the listener.
     */
    private void drop() {
        // Read before mDragged is cleared.
        int from = mDragged;
        int to = mTarget;
        mDragged = -1;
        if (from != to) {
            View view = getChildAt(from);
            // After the removal, later indexes shift down by one, so inserting at to lands the
            // view at index to: from 1 to 3 turns A B C D E into A C D B E.
            removeViewAt(from);
            addView(view, to);
        }
        requestLayout();
        if (mOnRearrangeListener != null) {
            // Called even when from equals to.
            mOnRearrangeListener.onRearrange(from, to);
        }
    }
}
