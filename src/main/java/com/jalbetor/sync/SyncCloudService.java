package com.jalbetor.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the sync framework the cloud sync adapter (res/xml/syncadapter.xml); one adapter for the
 * process.
 */
public class SyncCloudService extends Service {

    private static final Object LOCK = new Object();
    private static SyncCloudAdapter sSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (LOCK) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncCloudAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
