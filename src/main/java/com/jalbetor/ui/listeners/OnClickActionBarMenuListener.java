package com.jalbetor.ui.listeners;

import android.view.View;

/**
 * A tab fragment implementing this handles the entries of the action bar's menu.
 */
public interface OnClickActionBarMenuListener {
    void onClickActionBarMenu(View v);
}
