package com.jalbetor.ui.listeners;

/**
 * A pager's fragment implementing this is told when its page becomes the selected one.
 */
public interface OnPageChangedListener {
    void onPageChanged(int page);
}
