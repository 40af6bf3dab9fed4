/*
 * Queries the SMS provider for rows above the stored checkpoint, lowest id first, and batches one
 * insert per message tagged as a message, keeping its thread id and body. The batch is applied in
 * a single call, and the checkpoint moves only on success, so a failure re-reads the same messages
 * next time. The finish action is the one the call copy sends, so receivers of that action are
 * told after messages as well.
 */
package com.jalbetor.service;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.util.Lists;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.PhoneUtils;

import java.util.ArrayList;

/**
 * Copies the text messages that the device got or sent since the last run into the app's call
 * log, keeping the last copied id as "current_message_log_id", then announces
 * RecentCallsService.RECENT_CALLS_SYNC_FINISHED_ACTION locally. Messages without an address
 * (drafts) are skipped.
 */
public class TextMessageService extends IntentService {

    private static final String TAG = LogUtils.makeLogTag(TextMessageService.class);

    private static final Uri SMS_URI = Uri.parse("content://sms/");

    private static final String[] PROJECTION = {"_id", "thread_id", "address", "date", "type", "body"};

    public TextMessageService() {
        super("TextMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Starting at -1 makes the _id > ? filter match every message on the first run.
        long lastId = JalbetorCentral.getLong("current_message_log_id", -1L);
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        Cursor cursor = getContentResolver().query(SMS_URI, PROJECTION, "_id>?",
                new String[]{String.valueOf(lastId)}, "_id ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // lastId is taken before the address check, so a skipped message still advances
                // the checkpoint and is not read again.
                lastId = cursor.getLong(0);
                String number = cursor.getString(2);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                String normalized = PhoneUtils.normalized(this, number);
                batch.add(ContentProviderOperation.newInsert(JalbetorContract.JalbetorCallLog.CONTENT_URI)
                        .withValue("jalbetor_call_log_thread_id", cursor.getLong(1))
                        .withValue("jalbetor_call_log_number", number)
                        .withValue("jalbetor_call_log_min_match", TextUtils.isEmpty(normalized) ? 0 : normalized.hashCode())
                        .withValue("jalbetor_call_log_date", cursor.getLong(3))
                        .withValue("jalbetor_call_log_call_type", cursor.getInt(4))
                        .withValue("jalbetor_call_log_content", cursor.getString(5))
                        .withValue("jalbetor_call_log_type", JalbetorContract.JalbetorCallLog.CALL_LOG_TYPE_MESSAGE)
                        .build());
            }
            cursor.close();
        }
        try {
            // With no new messages the batch is empty and the checkpoint is written back
            // unchanged.
            getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
            JalbetorCentral.putLong("current_message_log_id", lastId);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Error copying the messages", e);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(RecentCallsService.RECENT_CALLS_SYNC_FINISHED_ACTION));
    }
}
