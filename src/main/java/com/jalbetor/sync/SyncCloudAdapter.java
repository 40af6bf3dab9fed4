/*
 * Runs the app's cloud contact sync when the system triggers it for an account. onPerformSync
 * merges four values from the request extras with values kept in the "jalbetor_sync_v2"
 * preferences: user id, source id, access token and full-sync flag. A stored value takes
 * precedence over the extra, and a usable value is saved back. The sync itself is handed to a
 * lazily built SyncCloudHelper and runs only when all four values are present. The constructor
 * also installs a process-wide uncaught-exception logger that chains to the previous handler.
 */
package com.jalbetor.sync;

import static com.jalbetor.util.LogUtils.LOGE;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.SecurePreferences;
import com.jalbetor.util.Utils;

public class SyncCloudAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = LogUtils.makeLogTag(SyncCloudAdapter.class);

    /**
     * Built on the first sync that has all four values, then reused by later syncs on this adapter
     * instance.
     */
    private SyncCloudHelper mSyncHelper;
    private final Context mContext;

    public SyncCloudAdapter(final Context context, final boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;

        // This replaces the default handler for every thread in the process, not only sync
        // threads. Uncaught throwables are logged and then passed on to the previous handler.
        final Thread.UncaughtExceptionHandler previousHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread thread, final Throwable throwable) {
                LOGE(TAG, "Uncaught sync exception.", throwable);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        });
    }

    @Override
    public void onPerformSync(final Account account, final Bundle extras, final String authority,
                              final ContentProviderClient provider, final SyncResult syncResult) {
        final boolean upload = extras.getBoolean("upload", false);
        final boolean force = extras.getBoolean("force", false);
        final boolean initialize = extras.getBoolean("initialize", false);

        if (extras != null) {
            boolean flagFull = false;
            long userId = 0;
            String accessToken = "";
            long sourceId = 0;

            if (extras.containsKey("JALBETOR_FULL")) {
                flagFull = extras.getBoolean("JALBETOR_FULL", false);
            }

            if (extras.containsKey("JALBETOR_USERID")) {
                userId = extras.getLong("JALBETOR_USERID", 0);
            }

            if (extras.containsKey("JALBETOR_TOKEN")) {
                accessToken = extras.getString("JALBETOR_TOKEN");
            }

            if (extras.containsKey("JALBETOR_SOURCEID")) {
                sourceId = extras.getLong("JALBETOR_SOURCEID", 0);
            }

            SharedPreferences sharedPreferences =
                    mContext.getSharedPreferences("jalbetor_sync_v2",
                            Context.MODE_PRIVATE);
            // Uses the same file name as the plain preferences above, with a key from
            // Utils.getUniversal; only the com.klink token branch reads or writes it.
            SecurePreferences mSecurePreferences = new SecurePreferences(mContext,
                    "jalbetor_sync_v2",
                    Utils.getUniversal(mContext), false);

            // get data in shared preference
            userId = sharedPreferences.getLong("JALBETOR_USERID", userId);
            if (userId != 0) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("JALBETOR_USERID", userId);
                editor.commit();
            }

            // token
            if (JalbetorContract.CONTENT_AUTHORITY.startsWith("com.klink")) {
                // For com.klink authorities, a non-empty stored token replaces the extra's token,
                // and whichever token remains is written back.
                String accessTokenPreferences = mSecurePreferences.getString("JALBETOR_TOKEN");
                if (!TextUtils.isEmpty(accessTokenPreferences)) {
                    accessToken = accessTokenPreferences;
                }

                if (!TextUtils.isEmpty(accessToken)) {
                    mSecurePreferences.put("JALBETOR_TOKEN", accessToken);
                }
            }

            if (JalbetorContract.CONTENT_AUTHORITY.startsWith("com.jalbetor")) {
                // For "com.jalbetor" authorities the token lives in plain preferences under the
                // same key. For any other authority the extra's token is used and never stored.
                accessToken = sharedPreferences.getString("JALBETOR_TOKEN",
                        accessToken);
                if (!TextUtils.isEmpty(accessToken)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("JALBETOR_TOKEN", accessToken);
                    editor.commit();
                }
            }

            // source id
            sourceId = sharedPreferences.getLong("JALBETOR_SOURCEID", sourceId);
            if (sourceId != 0) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("JALBETOR_SOURCEID", sourceId);
                editor.commit();
            }

            // full sync
            flagFull = sharedPreferences.getBoolean("JALBETOR_FULL", flagFull);
            if (flagFull) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("JALBETOR_FULL", flagFull);
                editor.commit();
            }

            // All four values must be known; if any is missing, the method returns without syncing
            // and without touching syncResult.
            if (flagFull && userId != 0 && sourceId != 0 && !TextUtils.isEmpty(accessToken)) {
                if (mSyncHelper == null) {
                    mSyncHelper = new SyncCloudHelper(mContext);
                }

                try {
                    // syncResult is passed through to the helper; any exception it throws ends
                    // this sync and is counted below.
                    mSyncHelper.performSync(syncResult, sourceId, userId, accessToken);
                } catch (Exception e) {
                    LOGE(TAG, "Error syncing data.", e);
                    if (syncResult != null) {
                        // Record the failure so the sync is reported as failed and retried.
                        syncResult.stats.numIoExceptions++;
                    }
                }
            }
        }
    }
}
