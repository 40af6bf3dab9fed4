/*
 * Checks on a background loader whether any of a list of phone numbers is recorded as spam. The
 * constructor's comma-separated string is split by splitPhones. Each value is bound to one ? in an
 * IN clause built from SpamQuery.SEARCH, and the result is true only when the cursor has at least
 * one row.
 */
package com.jalbetor.profile.loader;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalbetor.io.loader.GenericAsyncTaskLoader;

import java.util.ArrayList;

public class SpamLoader extends GenericAsyncTaskLoader<Boolean> {

    private Context mContext;
    private String mPhones;

    public SpamLoader(Context context, String phones) {
        super(context);
        mContext = context;
        mPhones = phones;
    }

    @Override
    public Boolean loadInBackground() {
        Boolean bIsSpam = false;
        Cursor mCursor;
        // Null or empty input gives no numbers, so no query runs and the result is false.
        String[] phones = TextUtils.isEmpty(mPhones) ? new String[0] : splitPhones(mPhones);
        if (phones.length > 0) {
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < phones.length; i++) {
                // Builds one placeholder per number, for example "?,?,?" for three, so the values
                // are bound as arguments.
                placeholders.append(i == 0 ? "?" : ",?");
            }
            mCursor = mContext.getContentResolver().query(ContactQueries.SpamQuery.URI, ContactQueries.SpamQuery.PROJECTION, String.format(ContactQueries.SpamQuery.SEARCH, placeholders.toString()), phones, null);
            // A null cursor also leaves the result false.
            if (mCursor != null) {
                if (mCursor.getCount() > 0) {
                    bIsSpam = true;
                }
                mCursor.close();
            }
        }
        return bIsSpam;
    }

    /**
     * Splits on commas outside single quotes, trims each value and drops empty ones. Inside
     * quotes, a doubled quote yields one literal quote. Example: "'12,3', 45 ,," gives "12,3" and
     * "45".
     */
    public static String[] splitPhones(String phones) {
        ArrayList<String> values = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i <= phones.length(); i++) {
            // Reading one step past the end returns a virtual comma, which flushes the last value.
            // The i == length test flushes it even inside an unclosed quote, so "'12" gives "12".
            char c = i < phones.length() ? phones.charAt(i) : ',';
            if (c == '\'') {
                if (quoted && i + 1 < phones.length() && phones.charAt(i + 1) == '\'') {
                    current.append(c);
                    i++;
                } else {
                    quoted = !quoted;
                }
            } else if (c == ',' && (!quoted || i == phones.length())) {
                String value = current.toString().trim();
                if (value.length() > 0) {
                    values.add(value);
                }
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        return values.toArray(new String[values.size()]);
    }
}
