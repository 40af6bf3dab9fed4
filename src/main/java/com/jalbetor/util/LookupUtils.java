package com.jalbetor.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads and writes the lookup keys of the device's contacts. A key joins one segment per raw
 * contact with '.'. A segment is the account hash code, a type letter and a key: 'i' then the
 * raw contact's source id, 'e' the same with each '.' doubled, 'r' the raw contact id, '-' and
 * its normalized display name, 'n' a normalized display name. For example "1234i5678.0r7-ANN".
 */
public class LookupUtils {

    public static final int LOOKUP_TYPE_SOURCE_ID = 0;
    public static final int LOOKUP_TYPE_DISPLAY_NAME = 1;
    public static final int LOOKUP_TYPE_RAW_CONTACT_ID = 2;

    public static class LookupKeySegment {
        public int accountHashCode;
        public int lookupType;
        /** Only for 'r' segments. */
        public String rawContactId;
        public String key;
        /** The segment as it stands in the lookup key. */
        public String original;
    }

    /**
     * 0 when the type or the name is empty.
     */
    public static int getAccountHashCode(String accountTypeWithDataSet, String accountName) {
        if (TextUtils.isEmpty(accountTypeWithDataSet) || TextUtils.isEmpty(accountName)) {
            return 0;
        }
        return (accountTypeWithDataSet.hashCode() ^ accountName.hashCode()) & 0xFFF;
    }

    /**
     * Appends the segment of one raw contact: its source id when it has one, else its id and
     * display name.
     */
    public static void appendToLookupKey(StringBuilder lookupKey, String accountTypeWithDataSet,
                                         String accountName, long rawContactId, String sourceId,
                                         String displayName) {
        if (lookupKey.length() != 0) {
            lookupKey.append('.');
        }
        lookupKey.append(getAccountHashCode(accountTypeWithDataSet, accountName));
        if (sourceId == null) {
            lookupKey.append('r').append(rawContactId).append('-').append(normalize(displayName));
        } else {
            lookupKey.append(sourceId.indexOf('.') >= 0 ? 'e' : 'i').append(sourceId.replace(".", ".."));
        }
    }

    public static ArrayList<LookupKeySegment> parse(String lookupKey) {
        ArrayList<LookupKeySegment> segments = new ArrayList<LookupKeySegment>();
        int length = lookupKey.length();
        int offset = 0;
        while (offset < length) {
            LookupKeySegment segment = new LookupKeySegment();
            int start = offset;
            char c = 0;
            while (offset < length && Character.isDigit(c = lookupKey.charAt(offset))) {
                segment.accountHashCode = segment.accountHashCode * 10 + (c - '0');
                offset++;
            }
            offset++;
            if (c == 'i' || c == 'e') {
                segment.lookupType = LOOKUP_TYPE_SOURCE_ID;
            } else if (c == 'n') {
                segment.lookupType = LOOKUP_TYPE_DISPLAY_NAME;
            } else if (c == 'r') {
                segment.lookupType = LOOKUP_TYPE_RAW_CONTACT_ID;
            } else {
                throw new IllegalArgumentException("Invalid lookup key: " + lookupKey);
            }
            // The key runs to the next single '.'; a doubled '.' is one '.' of the key.
            StringBuilder key = new StringBuilder();
            while (offset < length) {
                c = lookupKey.charAt(offset);
                if (c == '.') {
                    if (offset + 1 < length && lookupKey.charAt(offset + 1) == '.') {
                        offset++;
                    } else {
                        break;
                    }
                }
                key.append(c);
                offset++;
            }
            segment.original = lookupKey.substring(start, offset);
            segment.key = key.toString();
            if (segment.lookupType == LOOKUP_TYPE_RAW_CONTACT_ID) {
                int dash = segment.key.indexOf('-');
                if (dash >= 0) {
                    segment.rawContactId = segment.key.substring(0, dash);
                    segment.key = segment.key.substring(dash + 1);
                } else {
                    segment.rawContactId = segment.key;
                }
            }
            segments.add(segment);
            offset++;
        }
        return segments;
    }

    /**
     * Upper-case letters and digits of the name, e.g. "Ann-Marie O'Neil" gives "ANNMARIEONEIL".
     */
    private static String normalize(String displayName) {
        return displayName == null ? "" : displayName.toUpperCase(Locale.US).replaceAll("[^\\p{L}\\p{N}]", "");
    }
}
