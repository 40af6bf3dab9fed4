/*
 * Forwards every broadcast it receives to JalbetorGCMIntentService under a wake lock, which that
 * service releases when it finishes.
 */
package com.jalbetor.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Broadcast receiver for handling GCM messages.
 *
 */
public class JalbetorGCMReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), JalbetorGCMIntentService.class.getName());
        // Setting the component redirects the same intent, with all its extras, to the service.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
