package com.jalbetor.ui.listeners;

/**
 * A fragment implementing this takes the back key from its host activity.
 */
public interface OnBackPressedListener {
    void onBackPressed();
}
