/*
 * Returns the system status bar height in pixels on Lollipop and later, and 0 on earlier versions.
 */
package com.jalbetor.util;

import android.content.Context;

public class ImmersiveUtils {

    public static int getImmersiveStatusBarHeight(Context context) {
        if (Utils.hasLollipop()) {
            return  context.getResources().getDimensionPixelSize(context.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        } else {
            return 0;
        }
    }
}
