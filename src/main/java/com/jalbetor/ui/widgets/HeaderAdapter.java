package com.jalbetor.ui.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Base class with the expected adapter functions for headers adapters
 */
public abstract class HeaderAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {
    /**
     * Values returned by getPinnedHeaderState and handled by configureHeaderView.
     */
    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    public abstract View getHeaderView(int section, View convertView, ViewGroup parent);

    public abstract boolean hideFirstSection();

    public abstract Object[] getSections();

    public abstract int getPositionForSection(int section);

    public abstract int getSectionForPosition(int position);

    /**
     * Given the position, we return the type of decoration
     *
     * @return one of PINNED_HEADER_GONE, PINNED_HEADER_VISIBLE or
     * PINNED_HEADER_PUSHED_UP
     */
    public int getPinnedHeaderState(int position) {
        // Negative positions, which are list header rows, and an empty adapter give no pinned
        // header.
        if (position < 0 || getCount() == 0) {
            return PINNED_HEADER_GONE;
        }

        int section = getSectionForPosition(position);
        int nextSectionPosition = getPositionForSection(section + 1);
        // Only the row just before the next section start is PUSHED_UP. For example, if the next
        // section starts at 10, row 9 is PUSHED_UP. -1 means there is no next section.
        if (nextSectionPosition != -1
                && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }

        return PINNED_HEADER_VISIBLE;
    }

    private int lowestRowLoaded = 0;
    private int startRowsLoaded = 0;
    private boolean scrolled = false;

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // For smarter implementations of header adapters, keep track of the lowest visited row.
        lowestRowLoaded = Math.max(position, lowestRowLoaded);
        // startRowsLoaded freezes at the highest row created before the first scroll state change.
        if (!scrolled) {
            // We set this value everytime but this value remains unchanged after scrolling
            startRowsLoaded = lowestRowLoaded;
        }
        return getHeaderView(position, convertView, parent);
    }

    public abstract void configurePinnedHeader(View headerView, int position,
                                               int alpha);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // DoubleHeaderListView must be checked first, because it is also a HeaderListView.
        if (view instanceof DoubleHeaderListView) {
            DoubleHeaderListView listView = (DoubleHeaderListView) view;
            listView.configureHeaderView(listView.getFirstVisiblePositionBelowSecondHeader(firstVisibleItem));
        } else if (view instanceof HeaderListView) {
            ((HeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Set on any scroll state change and never reset.
        scrolled = true;
    }

    public int getLowestRowLoaded() {
        return lowestRowLoaded;
    }

    public int getRowsLoaded() {
        return startRowsLoaded;
    }
}
