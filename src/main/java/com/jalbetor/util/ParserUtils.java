package com.jalbetor.util;

import java.util.Locale;

/**
 * Turns a name into an id for a URI segment: lower case, each run of other characters than
 * letters and digits becomes one '-', with none at the ends. For example "Google Plus!" gives
 * "google-plus".
 */
public class ParserUtils {

    public static String sanitizeId(String input) {
        if (input == null) {
            return null;
        }
        return input.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }
}
