package com.jalbetor.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of a ViewPager, sharing the strip's width. A tab shows the adapter's view for
 * the page when the adapter is a {@link TabProvider}, else the page title. Tapping a tab opens its
 * page; the indicator under the tabs slides as the pager scrolls, and the current page's tab is
 * the selected one (its texts take the selected colour, when one is set).
 */
public class PagerSlidingTabStrip extends LinearLayout {

    /**
     * An adapter implementing this gives the view of each tab.
     */
    public interface TabProvider {
        View getPageView(int position);
    }

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegateListener;
    private final PageListener mPageListener = new PageListener();

    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final Paint mPaint = new Paint();
    private int mIndicatorColor = 0xFF666666;
    private int mUnderlineColor = 0x1A000000;
    private int mSelectedColor;
    private int mIndicatorHeight;
    private int mUnderlineHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        mIndicatorHeight = (int) (4 * density);
        mUnderlineHeight = (int) (2 * density);
    }

    public void setViewPager(ViewPager pager) {
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        pager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    /**
     * Receives the pager's page changes, after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegateListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab;
            if (adapter instanceof TabProvider) {
                tab = ((TabProvider) adapter).getPageView(i);
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                tab = text;
            }
            final int position = i;
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            if (mSelectedColor != 0) {
                colorSelectedTexts(tab);
            }
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentPositionOffset = 0;
        selectTab(mCurrentPosition);
    }

    /**
     * The texts of a tab keep their colour and take the selected colour while the tab is
     * selected.
     */
    private void colorSelectedTexts(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{mSelectedColor, text.getCurrentTextColor()}));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                colorSelectedTexts(group.getChildAt(i));
            }
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * The tab of the page at that position, or null when there is no such page.
     */
    public View getTabView(int position) {
        return position >= 0 && position < getChildCount() ? getChildAt(position) : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = getHeight();
        mPaint.setColor(mUnderlineColor);
        canvas.drawRect(0, height - mUnderlineHeight, getWidth(), height, mPaint);
        View tab = getTabView(mCurrentPosition);
        if (tab == null) {
            return;
        }
        // Between two pages the indicator lies between their tabs, in the scroll's proportion.
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = getTabView(mCurrentPosition + 1);
        if (next != null && mCurrentPositionOffset > 0) {
            left += (next.getLeft() - left) * mCurrentPositionOffset;
            right += (next.getRight() - right) * mCurrentPositionOffset;
        }
        mPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    /**
     * @param height in pixels
     */
    public void setIndicatorHeight(int height) {
        mIndicatorHeight = height;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        mUnderlineColor = color;
        invalidate();
    }

    /**
     * @param height in pixels
     */
    public void setUnderlineHeight(int height) {
        mUnderlineHeight = height;
        invalidate();
    }

    /**
     * The text colour of the selected tab; Color.TRANSPARENT, the default, keeps the tabs' own
     * colours. It applies to the tabs built after it is set.
     */
    public void setSelectedColor(int color) {
        mSelectedColor = color;
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            invalidate();
            if (mDelegateListener != null) {
                mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            // While the pager scrolls, onPageScrolled moves the indicator.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mCurrentPosition = position;
                mCurrentPositionOffset = 0;
            }
            invalidate();
            if (mDelegateListener != null) {
                mDelegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mDelegateListener != null) {
                mDelegateListener.onPageScrollStateChanged(state);
            }
        }
    }
}
