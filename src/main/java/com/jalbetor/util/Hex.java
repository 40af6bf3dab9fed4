package com.jalbetor.util;

/**
 * Hex text of a byte array, e.g. a SHA-1 digest.
 */
public class Hex {

    public static String encodeHex(byte[] data, boolean toLowerCase) {
        return new String(org.apache.commons.codec.binary.Hex.encodeHex(data, toLowerCase));
    }
}
