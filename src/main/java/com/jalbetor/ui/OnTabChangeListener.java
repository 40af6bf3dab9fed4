package com.jalbetor.ui;

/**
 * Told which tab of a tab host became current.
 */
public interface OnTabChangeListener {
    void onTabChanged(String tabId);
}
