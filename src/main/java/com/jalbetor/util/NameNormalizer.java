package com.jalbetor.util;

/**
 * Turns the sources' and services' lower-case names into display names.
 */
public class NameNormalizer {

    /**
     * "linkedin" gives "Linkedin"; null gives "".
     */
    public static String capitalize(String name) {
        return StringUtils.capitalize(name);
    }
}
