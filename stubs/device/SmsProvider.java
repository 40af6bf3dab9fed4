/*
 * Stand-in for the phone's own SMS provider (authority sms, content://sms/ and its folders inbox,
 * sent, draft and outbox), because Robolectric, the host here, has none: the sms table on SQLite,
 * newest first. The tests and the start register it.
 */
package device;

import android.net.Uri;

public class SmsProvider extends TableProvider {

    public SmsProvider() {
        super(Uri.parse("content://sms/"), "sms", "thread_id INTEGER, address TEXT, person INTEGER, date INTEGER,"
                + " date_sent INTEGER NOT NULL DEFAULT 0, protocol INTEGER, read INTEGER NOT NULL DEFAULT 0,"
                + " seen INTEGER NOT NULL DEFAULT 0, status INTEGER NOT NULL DEFAULT -1, type INTEGER, subject TEXT, body TEXT",
                "date DESC", null, "inbox", "sent", "draft", "outbox");
    }
}
