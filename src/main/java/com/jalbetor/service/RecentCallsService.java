/*
 * Reads the device call log rows whose id is above the stored checkpoint, oldest id first, turns
 * each into an insert tagged as a call, and applies all of them in one batch. The checkpoint moves
 * to the highest id read only after the batch succeeds; if applyBatch throws, it stays put and the
 * same calls are read again on the next run. The finish broadcast goes out in both cases.
 */
package com.jalbetor.service;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.util.Lists;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.PhoneUtils;

import java.util.ArrayList;

/**
 * Copies the calls that the device's call log got since the last run into the app's call log,
 * keeping the last copied id as "current_call_log_id", then announces
 * RECENT_CALLS_SYNC_FINISHED_ACTION locally.
 */
public class RecentCallsService extends IntentService {

    private static final String TAG = LogUtils.makeLogTag(RecentCallsService.class);

    public static final String RECENT_CALLS_SYNC_FINISHED_ACTION = "com.jalbetor.RECENT_CALLS_SYNC_FINISHED";

    private static final String[] PROJECTION = {CallLog.Calls._ID, CallLog.Calls.NUMBER,
            CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE};

    public RecentCallsService() {
        super("RecentCallsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With 0 and the _ID > ? filter, the first run copies every row of the device call log.
        long lastId = JalbetorCentral.getLong("current_call_log_id", 0L);
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        // Ascending order makes the last row read hold the largest id, which is what lastId ends
        // on and what becomes the new checkpoint.
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECTION,
                CallLog.Calls._ID + ">?", new String[]{String.valueOf(lastId)}, CallLog.Calls._ID + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                lastId = cursor.getLong(0);
                String number = cursor.getString(1);
                String normalized = PhoneUtils.normalized(this, number);
                batch.add(ContentProviderOperation.newInsert(JalbetorContract.JalbetorCallLog.CONTENT_URI)
                        .withValue("jalbetor_call_log_number", number)
                        .withValue("jalbetor_call_log_min_match", TextUtils.isEmpty(normalized) ? 0 : normalized.hashCode())
                        .withValue("jalbetor_call_log_date", cursor.getLong(2))
                        .withValue("jalbetor_call_log_duration", cursor.getLong(3))
                        .withValue("jalbetor_call_log_call_type", cursor.getInt(4))
                        .withValue("jalbetor_call_log_type", JalbetorContract.JalbetorCallLog.CALL_LOG_TYPE_CALL)
                        .build());
            }
            cursor.close();
        }
        try {
            // With no new calls the batch is empty and the checkpoint is written back unchanged.
            getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
            JalbetorCentral.putLong("current_call_log_id", lastId);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Error copying the call log", e);
        }
        // Sent after a failed copy too, so receivers are told either way.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(RECENT_CALLS_SYNC_FINISHED_ACTION));
    }
}
