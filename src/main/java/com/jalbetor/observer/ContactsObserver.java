/*
 * Listens for content changes and starts SyncLocalService when the app was paused less than two
 * minutes ago, or when the last start this observer recorded is over three hours old. The pause
 * time and the recorded start time both come from the "jalbetor_v2" preferences, so the three-hour
 * window survives process restarts.
 */
package com.jalbetor.observer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;

import com.jalbetor.service.SyncLocalService;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelConstants;

public class ContactsObserver extends ContentObserver {

    private static final String TAG = LogUtils.makeLogTag(ContactsObserver.class);
    /**
     * 180 minutes, that is 10,800,000 ms.
     */
    private static long TIME_FORCED =  180 * 60 * 1000;
    private static String LAST_RECORDED = "last_recorded";

    private Context context;
    private SharedPreferences settings;

    public ContactsObserver(Context context) {
        // With no Handler, onChange runs on whichever thread delivers the notification.
        super(null);
        this.context = context;
        settings = context.getSharedPreferences("jalbetor_v2", Context.MODE_PRIVATE);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        long lastOnPauseTime = settings.getLong(MixPanelConstants.SETTING_LAST_ON_PAUSE, 0);
        // Both default to 0, so elapsedTimeForced then equals the current epoch time and the first
        // change ever seen starts a sync.
        long lastRecorded = settings.getLong(LAST_RECORDED, 0);

        long actualTime = System.currentTimeMillis();
        long elapsedTime = actualTime - lastOnPauseTime;
        long elapsedTimeForced = actualTime - lastRecorded;
        //Sync if the last pause was less than 2 minutes ago or the last sync is older than 3 hours
        if (elapsedTime < 120 * 1000 || elapsedTimeForced > TIME_FORCED) {
            context.startService(new Intent(context, SyncLocalService.class));
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(LAST_RECORDED, actualTime);
            // commit writes synchronously, so the next onChange already sees the new start time.
            editor.commit();
        }

    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }
}
