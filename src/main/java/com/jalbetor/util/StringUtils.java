package com.jalbetor.util;

import android.text.TextUtils;

/**
 * Small string helpers of the lists and service names.
 */
public class StringUtils {

    /**
     * "skype" gives "Skype"; null or empty gives "".
     */
    public static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * True when both are empty, or both start with the same character.
     */
    public static boolean beginsWithSameLetter(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return TextUtils.isEmpty(a) && TextUtils.isEmpty(b);
        }
        return a.charAt(0) == b.charAt(0);
    }
}
