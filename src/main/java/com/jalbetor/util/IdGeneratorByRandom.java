/*
 * Produces integer and long identifiers, either at random from SecureRandom or deterministically
 * from strings. The hashed variants join their arguments, fold the characters with a
 * multiply-by-31 step from a fixed seed, and return the absolute value. Equal inputs therefore
 * give equal ids.
 */
package com.jalbetor.util;

import java.security.SecureRandom;

public class IdGeneratorByRandom {
    // /////////////////////////////////////////////////////////////////////////
    // Identifiers
    // /////////////////////////////////////////////////////////////////////////

    public static final int NO_ID = 0;

    /**
     * Genera un identificador entero aleatorio
     */
    public int generateIntId() {
        SecureRandom rnd = new SecureRandom();
        // nextInt with this bound returns 0 to Integer.MAX_VALUE - 1, so the result is never
        // negative.
        return rnd.nextInt(Integer.MAX_VALUE);
    }

    public int generateHashedIntId(String... args) {
        StringBuilder builder = new StringBuilder();
        // Arguments are joined with no separator, so ("ab", "c") and ("a", "bc") hash to the same
        // id. With no arguments the loop is skipped and the seed itself is returned.
        for (String arg : args) {
            builder.append(arg);
        }

        String str = builder.toString();

        int h = 433494437;
        int len = str.length();

        for (int i = 0; i < len; i++) {
            h = 31 * h + str.charAt(i);
        }

        return Math.abs(h);
    }

    /**
     * Genera un identificador de 64 bits aleatorio
     */
    public long generateLongId() {
        SecureRandom rnd = new SecureRandom();
        return Math.abs(rnd.nextLong());
    }

    public long generateHashedLongId(String... args) {
        StringBuilder builder = new StringBuilder();
        // Same joining and folding as generateHashedIntId, but in 64 bits and from its own seed.
        for (String arg : args) {
            builder.append(arg);
        }

        String str = builder.toString();

        long h = 1125899906842597L;
        int len = str.length();

        for (int i = 0; i < len; i++) {
            h = 31 * h + str.charAt(i);
        }

        return Math.abs(h);
    }
}
