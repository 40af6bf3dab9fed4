/*
 * Converts names into phone keypad digit strings. The first non-empty conversion reads the
 * keypad_letters resource strings into a static map from each character's code offset to its key
 * digit. Later calls reuse that map for the life of the process. Names are accent-stripped and
 * upper-cased before lookup, and stripAccents applies the same normalization on its own.
 */
package com.jalbetor.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.jalbetor.R;

public class KeypadConverterHelper {
    private static KeypadConverterHelper instance = null;
    private static SparseIntArray mCachedStringsKeypad = null;

    private static final int[] KEYPAD_STRINGS = new int[]{R.string.keypad_letters_0,
            R.string.keypad_letters_1,
            R.string.keypad_letters_2,
            R.string.keypad_letters_3,
            R.string.keypad_letters_4,
            R.string.keypad_letters_5,
            R.string.keypad_letters_6,
            R.string.keypad_letters_7,
            R.string.keypad_letters_8,
            R.string.keypad_letters_9,
    };

    private KeypadConverterHelper() {
    }

    public static KeypadConverterHelper getInstance() {
        if (instance == null) {
            instance = new KeypadConverterHelper();
        }
        return instance;
    }

    public String convertToKeypadNumber(Context context, String name) {

        String sReturn = "";
        if (!TextUtils.isEmpty(name)) {
            if (mCachedStringsKeypad == null) {
                readKeyPadStrings(context);
            }
            //Get keypad string. We use a SParseArray when the string is cached.
            StringBuilder mString = new StringBuilder();
            String s = Utils.stripAccents(name).toUpperCase();
            for (int i = 0; i < s.length(); i++) {
                // Subtracting 0x30 gives the same key that readKeyPadStrings stored, so 'A' (65)
                // looks up 17. A lookup result of 0 means no mapping, and that character is
                // dropped from the output.
                int iValue = Integer.valueOf(s.charAt(i) - 0x30);
                if (mCachedStringsKeypad.get(iValue) != 0) {
                    mString.append(mCachedStringsKeypad.get(iValue));
                }
            }
            sReturn = mString.toString();
        }
        return sReturn;
    }

    private void readKeyPadStrings(Context context) {
        mCachedStringsKeypad = new SparseIntArray();
        // Starts at index 1, so keypad_letters_0 is never read and no character maps to 0. This
        // matches the value SparseIntArray.get returns for an absent key.
        for (int i = 1; i < KEYPAD_STRINGS.length; i++) {
            String string = context.getString(KEYPAD_STRINGS[i]);
            for (int j = 0; j < string.length(); j++) {
                mCachedStringsKeypad.put(string.charAt(j) - 0x30, i);
            }
        }
    }

    /**
     * Returns null or empty input unchanged.
     */
    public String stripAccents(String name){
        String sReturn = name;
        if (!TextUtils.isEmpty(name)){
            sReturn = Utils.stripAccents(name).toUpperCase();
        }
        return sReturn;
    }
}
