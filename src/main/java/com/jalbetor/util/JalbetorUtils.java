/*
 * Gathers session helpers: exportDB copies the app's database file to external storage and hands
 * it to a send chooser with session and device details; hasAppBeenUpgraded and saveNewVersionCode
 * compare the installed version code with one kept under "previous_version_number";
 * getNewVersionInfo splits a string resource into entries; checkAppVersion asks a remote
 * versions.json whether a newer Android build exists. The version methods share stored values read
 * and written through JalbetorCentral, so an upgrade keeps reporting true until saveNewVersionCode
 * stores the new code.
 */
package com.jalbetor.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.AmazonS3RestInterface;
import com.jalbetor.io.internal.APIVersions;
import com.jalbetor.io.internal.VersionType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static com.jalbetor.util.LogUtils.LOGE;

/**
 * Utility class for jalbetor application. It contains methods related to current session like export database files and others.
 */
public class JalbetorUtils {
    private static final String TAG = LogUtils.makeLogTag(JalbetorUtils.class);

    public static void exportDB(Context context) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            // Nothing is copied or sent when external storage is not writable, and any exception
            // along the way is only logged.
            if (sd.canWrite()) {
                String currentDBPath = "data/data/com.jalbetor/databases/jalbetor_V2.db";
                String backupDBPath = sd + "/jalbetor_V2.db";
                File currentDB = new File(currentDBPath);
                File backupDB = new File(backupDBPath);

                if (currentDB.exists()) {
                    FileChannel src = null;
                    FileChannel dst = null;
                    try {
                        src = new FileInputStream(currentDB).getChannel();
                        dst = new FileOutputStream(backupDB).getChannel();
                        // Copies the whole source in one call, starting at offset 0 of the
                        // destination; an existing backup file is overwritten.
                        dst.transferFrom(src, 0, src.size());
                    } finally {
                        // The nested finally closes the destination even when closing the source
                        // throws.
                        try {
                            if (src != null) {
                                src.close();
                            }
                        } finally {
                            if (dst != null) {
                                dst.close();
                            }
                        }
                    }
                }

                String s1 = "TOKEN: " + JalbetorCentral.getInstance().getData().accessToken;
                String s2 = "APP VERSION: " + JalbetorCentral.getCurrentVersionName();
                String s3 = "VERSION CODE: " + JalbetorCentral.getCurrentVersionCode();
                String s5 = "DEVICE MODEL: " + Utils.getModel();
                String s6 = "OS VERSION: " + Utils.getAndroidVersion();
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/xml");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Check my jalbetor DB");
                intent.putExtra(Intent.EXTRA_TEXT, s1 + "\n\n" + s2 + "\n" + s3 + "\n" + s5 + "\n" + s6);
                // The send intent starts only when the backup exists and is readable.
                if (backupDB.exists() && backupDB.canRead()) {
                    Uri uri = Uri.fromFile(backupDB);
                    // NEW_TASK is needed because the context passed in may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            LOGE(TAG, "Error export database", e);
        }
    }

    public static boolean hasAppBeenUpgraded(Context ctx) {
        boolean hasBeenUpdated = false;
        try {
            int prevVersionCode = JalbetorCentral.getInt("previous_version_number", 0);
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            // On the first run the stored value is 0, so the current code is saved and false is
            // returned; for example, stored 0 and installed 7 gives false and stores 7.
            if (prevVersionCode == 0) {
                saveNewVersionCode(ctx);
            }
            // Stored 5 and installed 7 gives true; the stored value is not updated here, so later
            // calls also return true until saveNewVersionCode runs.
            if (versionCode > prevVersionCode && prevVersionCode > 0) {
                hasBeenUpdated = true;
            }
        } catch (Exception ignored) {

        }

        return hasBeenUpdated;
    }

    public static void saveNewVersionCode(Context ctx) {
        try {
            // Failures to read the package info are swallowed, which leaves the stored code
            // unchanged.
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            JalbetorCentral.putInt("previous_version_number", versionCode);
        } catch (Exception ignored) {

        }
    }

    public static ArrayList<String> getNewVersionInfo(Context ctx) {
        ArrayList<String> values = null;
        String newVersionInfo = ctx.getString(R.string.new_version_information);
        // Returns null rather than an empty list when the resource is empty.
        if (newVersionInfo != null && newVersionInfo.length() > 0) {
            values = new ArrayList<String>();
            // Splits on a literal asterisk, so "a*b" gives ["a","b"]; a leading asterisk yields an
            // empty first entry, while trailing empties are dropped.
            String[] newInfoEntries = newVersionInfo.split("\\*");
            Collections.addAll(values, newInfoEntries);
        }
        return values;
    }

    public static void checkAppVersion() {
        long lastUpdateNotifTime = JalbetorCentral.getLong("previous_update_notification_time", 0);
        long elapsedTime = System.currentTimeMillis() - lastUpdateNotifTime;
        boolean hasPostponedNotification = JalbetorCentral.getBoolean("update_notification_postponed", false);
        // 48 hours after a postponed notification, 24 hours otherwise
        long updateInterval = hasPostponedNotification ? 172800000 : 86400000;
        if (elapsedTime > updateInterval) {
            // The timestamp is written before the request, so a failed request still waits the
            // full interval before the next try.
            JalbetorCentral.putLong("previous_update_notification_time", System.currentTimeMillis());
            try{
            RestAdapter externalAdapter = new RestAdapter.Builder()
                    .setEndpoint(JalbetorConfig.getAmazons3Url())
                    .build();
            AmazonS3RestInterface oAmazonS3Interface = externalAdapter.create(AmazonS3RestInterface.class);
            oAmazonS3Interface.getDocumentVersions("versions.json", new Callback<APIVersions>() {
                @Override
                public void success(APIVersions apiVersions, Response response) {
                    try {
                        // The application context is used because the callback runs later and no
                        // context is passed in.
                        Context ctx = JalbetorApplication.getAppContext();
                        PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                        int currentVersionCode = packageInfo.versionCode;
                        int latestVersionWithCanceledNotif = JalbetorCentral.getInt("update_notification_canceled_for_version", 0);

                        for (VersionType vt : apiVersions.versions) {
                            if (vt.device.equalsIgnoreCase("android") ) {
                                int latestVersionCode = vt.version.code;
                                // The first Android entry newer than both the installed code and
                                // the last canceled notification version triggers a notification,
                                // then returns so at most one is shown per response.
                                if (latestVersionCode > currentVersionCode && latestVersionCode > latestVersionWithCanceledNotif) {
                                    String marketUrl = vt.link;
                                    OtherNotificationUtil.newVersionNotification(ctx, marketUrl, latestVersionCode);
                                    return;
                                }
                            }
                        }

                    } catch (Exception ignored) {
                        LOGE(TAG, "Error: Loading versions from server (network) ", ignored);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    LOGE(TAG, "Error: Loading versions from server (network) ", retrofitError);
                }

            });
        } catch (Exception error) {
            LOGE(TAG, "Error: Loading versions from server", error);
        }
        }
    }

}
