/*
 * Builds prefixed log tags and writes messages through android.util.Log. Debug and verbose calls
 * first check the tag's level, or the process-wide forced flag. Info, warning and error calls
 * always write.
 */
package com.jalbetor.util;

import android.util.Log;

/**
 * Logging through android.util.Log. Debug and verbose lines are written when the tag's level is
 * loggable, or always once the labs setting forces verbose logging.
 */
public class LogUtils {

    private static final String LOG_PREFIX = "jalbetor_";
    /** Log.isLoggable refuses tags longer than this. */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * A single flag for every tag in the process; while it is true, each debug and verbose call
     * writes.
     */
    private static boolean sForcedVerbose = false;

    public static String makeLogTag(String str) {
        String tag = LOG_PREFIX + str;
        // "jalbetor_" takes 9 characters, so names longer than 14 are cut: "HorizontalListView"
        // gives 27 characters, cut to 23.
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static String makeLogTag(Class<?> cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void setForcedVerboseLogging(boolean forced) {
        sForcedVerbose = forced;
    }

    private static boolean isLoggable(String tag, int level) {
        // When the flag is set, the platform check is skipped entirely.
        return sForcedVerbose || Log.isLoggable(tag, level);
    }

    public static void LOGD(String tag, String message) {
        if (isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void LOGD(String tag, String message, Throwable cause) {
        if (isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message, cause);
        }
    }

    public static void LOGV(String tag, String message) {
        if (isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, message);
        }
    }

    /**
     * Info and higher levels are written without any loggable check.
     */
    public static void LOGI(String tag, String message) {
        Log.i(tag, message);
    }

    public static void LOGW(String tag, String message) {
        Log.w(tag, message);
    }

    public static void LOGW(String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
