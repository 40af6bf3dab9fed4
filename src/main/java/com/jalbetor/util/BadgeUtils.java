/*
 * Keeps an app-icon badge count in JalbetorCentral's stored values and pushes the stored total to
 * the launcher through ShortcutBadger after each change.
 */
package com.jalbetor.util;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeUtils {

    private static final String PREF_BADGE_NUMBER = "badge_number";

    public static void increaseBadgeNumber(int count) {
        // Zero or negative counts are ignored, so only removeBadge lowers the badge; stored 3 plus
        // count 2 gives 5.
        if (count > 0) {
            JalbetorCentral.putInt(PREF_BADGE_NUMBER,
                JalbetorCentral.getInt(PREF_BADGE_NUMBER, 0) + count);
            updateBadge();
        }
    }

    public static void removeBadge() {
        JalbetorCentral.putInt(PREF_BADGE_NUMBER, 0);
        updateBadge();
    }

    private static void updateBadge() {
        int count = JalbetorCentral.getInt(PREF_BADGE_NUMBER, 0);
        // Launcher failures are swallowed so a badge update never breaks the caller.
        try {
            ShortcutBadger.applyCount(JalbetorApplication.getAppContext(), count);
        } catch (OutOfMemoryError | SecurityException e) {
            // Do nothing
        } catch (Exception e) {
            // Do nothing
        }
    }

}
