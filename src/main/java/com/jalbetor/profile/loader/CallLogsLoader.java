/*
 * Turns the comma-separated numbers into bound arguments of a placeholder list appended to the
 * query's base selection, and closes that list with a parenthesis. It runs the query against the
 * call-log provider with the query's sort order and wraps the first row, if there is one, in a
 * CallLog.
 */
package com.jalbetor.profile.loader;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalbetor.io.loader.GenericAsyncTaskLoader;
import com.jalbetor.profile.loader.model.CallLog;

/**
 * Loads the newest entry of the app's call log of one type ("call_log_type_call" or
 * "call_log_type_message") for any of the given numbers, a comma-separated list of min-match
 * values; null when there is none.
 */
public class CallLogsLoader extends GenericAsyncTaskLoader<CallLog> {

    private Context mContext;
    private String mPhones;
    private String mTypeOfCall;

    public CallLogsLoader(Context context, String phones, String typeOfCall) {
        super(context);
        mContext = context;
        mPhones = phones;
        mTypeOfCall = typeOfCall;
    }

    @Override
    public CallLog loadInBackground() {
        // A null or empty list returns null without querying.
        if (TextUtils.isEmpty(mPhones)) {
            return null;
        }
        String[] phones = mPhones.split(",");
        // args[0] is the type, and args[1..n] hold the trimmed numbers in placeholder order. For
        // example, "123, 456" gives {type, "123", "456"} and the selection SEARCH + "?,?)".
        String[] args = new String[phones.length + 1];
        args[0] = mTypeOfCall;
        StringBuilder selection = new StringBuilder(ContactQueries.CallLogsQuery.SEARCH);
        for (int i = 0; i < phones.length; i++) {
            args[i + 1] = phones[i].trim();
            selection.append(i == 0 ? "?" : ",?");
        }
        selection.append(")");
        CallLog callLog = null;
        Cursor cursor = mContext.getContentResolver().query(ContactQueries.CallLogsQuery.URI,
                ContactQueries.CallLogsQuery.PROJECTION, selection.toString(), args, ContactQueries.CallLogsQuery.SORT);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                callLog = new CallLog(cursor);
            }
            // The cursor is closed after the first row is read, whether or not a row exists.
            cursor.close();
        }
        return callLog;
    }
}
