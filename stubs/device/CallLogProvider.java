/*
 * Stand-in for the phone's own call log provider (authority call_log, content://call_log/calls),
 * because Robolectric, the host here, has none: the calls table on SQLite, newest first. The
 * tests and the start register it.
 */
package device;

import android.provider.CallLog;

public class CallLogProvider extends TableProvider {

    public CallLogProvider() {
        super(CallLog.Calls.CONTENT_URI, "calls", "number TEXT, presentation INTEGER NOT NULL DEFAULT 1, date INTEGER,"
                + " duration INTEGER, type INTEGER, new INTEGER, is_read INTEGER, name TEXT, numbertype INTEGER,"
                + " numberlabel TEXT, countryiso TEXT", CallLog.Calls.DEFAULT_SORT_ORDER);
    }
}
