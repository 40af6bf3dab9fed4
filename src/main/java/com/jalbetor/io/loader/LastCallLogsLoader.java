/*
 * Queries the call log table filtered by call-log type with the fixed VALUES, newest date first,
 * and returns a list holding at most one HeaderContact, taken from the first row. The list is
 * empty when the cursor is null or has no rows.
 */
package com.jalbetor.io.loader;

import android.content.Context;
import android.database.Cursor;

import com.jalbetor.data.cursors.HeaderContactCursor;
import com.jalbetor.data.queries.JalbetorQueries;
import com.jalbetor.io.model.interfaces.HeaderContact;

import java.util.ArrayList;

public class LastCallLogsLoader extends GenericAsyncTaskLoader<ArrayList<HeaderContact>> {
    private Context mContext;
    private Cursor mCursor;

    public LastCallLogsLoader(Context c) {
        super(c);
        mContext = c;
    }

    @Override
    public ArrayList<HeaderContact> loadInBackground() {
        ArrayList<HeaderContact> mTmpBasicList = new ArrayList<>();
            Cursor mCursor = mContext.getContentResolver()
                    .query(JalbetorQueries.LastCallLogs.URI,
                            JalbetorQueries.LastCallLogs.PROJECTION,
                            "jalbetor_call_log_type=? ",
                            JalbetorQueries.LastCallLogs.VALUES,
                            "jalbetor_call_log_date DESC ");
            if (mCursor != null) {
                HeaderContactCursor mBasicCursor = new HeaderContactCursor(mCursor);
                // Only the first row is read, and because of the DESC date ordering that row is
                // the most recent matching entry.
                if (mBasicCursor.moveToNext()) {
                    HeaderContact hc = mBasicCursor.fetch();
                    mTmpBasicList.add(hc);
                }
                // The locally declared cursor is closed here, right after at most one row has been
                // read.
                mCursor.close();
            }
        return mTmpBasicList;
    }
}
