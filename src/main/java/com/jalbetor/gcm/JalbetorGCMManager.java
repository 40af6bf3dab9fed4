package com.jalbetor.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalbetor.JalbetorConfig;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.util.LogUtils;

import java.io.IOException;

/**
 * Registers the app with the push service and keeps the push token, which auth, register and
 * sendSession send to the backend, in the app's preferences.
 */
public class JalbetorGCMManager {

    private static final String TAG = LogUtils.makeLogTag(JalbetorGCMManager.class);

    private static final String PREFERENCES = "jalbetor_gcm";
    private static final String PROPERTY_REG_ID = "registration_id";

    /**
     * The sender the backend pushes as.
     */
    private static final String SENDER_ID = JalbetorConfig.getPackage();

    private static JalbetorGCMManager sInstance;

    private volatile boolean mRegistering = false;

    public static synchronized JalbetorGCMManager getInstance() {
        if (sInstance == null) {
            sInstance = new JalbetorGCMManager();
        }
        return sInstance;
    }

    /**
     * Whether Google Play services are there on the device.
     */
    public boolean checkPlayServices(Activity activity) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            LogUtils.LOGW(TAG, "Google Play services unavailable: " + resultCode);
            return false;
        }
        return true;
    }

    /**
     * The stored token, or "" before a registration succeeded.
     */
    public String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    /**
     * Registers off the main thread and stores the token; one registration at a time.
     */
    public synchronized void registerInBackground() {
        if (mRegistering) {
            return;
        }
        mRegistering = true;
        final Context context = JalbetorApplication.getAppContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String regId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
                    getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
                } catch (IOException e) {
                    LogUtils.LOGE(TAG, "GCM registration failed", e);
                } finally {
                    mRegistering = false;
                }
                return null;
            }
        }.execute();
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
