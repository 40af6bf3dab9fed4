package com.jalbetor.ui.listeners;

import android.view.View;

/**
 * A tab fragment implementing this handles taps on the action bar's centre button.
 */
public interface OnClickActionBarCenterButtonListener {
    void onClickActionBarCenterButton(View v);
}
