/*
 * Uploads a backup of the app database, tagged with the current user's id and an email address, to
 * the backend on an AsyncTask worker thread. The email comes from the first execute argument. The
 * backup file is deleted after the upload attempt whether it succeeds or fails, and errors are
 * only logged, so the caller gets no result.
 */
package com.jalbetor.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;

import java.io.File;
import java.io.IOException;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

public class ExtractDataAsyncTask extends AsyncTask<String,Void,Void> {

    private static final String TAG = LogUtils.makeLogTag(ExtractDataAsyncTask.class);

    @Override
    protected Void doInBackground(String... params) {
        // Only the first parameter is read; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException.
        String email = params[0];
        if (!TextUtils.isEmpty(email)) {
                try {
                    File backup = Utils.createBackupDBFile("debugData", true);
                    // When the backup could not be created, is missing or is unreadable, nothing
                    // is uploaded and nothing is logged.
                    if (backup != null && backup.exists() && backup.canRead()) {
                        TypedFile file = new TypedFile("application/octet-stream", backup);
                        long userServerId = JalbetorCentral.getInstance().getCurrentUser().userId;
                        try {
                            BackendResponse<Boolean> response = JalbetorApplication.getInterface().extractData(userServerId, email, file);
                            response.getData();
                        } catch (BackendException e) {
                            LogUtils.LOGE(TAG, "ERROR BACKEND " + e.getBackendStatus(), e);
                        } catch (RetrofitError e) {
                            LogUtils.LOGE(TAG, "ERROR RETROFIT", e);
                        } catch (Exception e) {
                            LogUtils.LOGE(TAG, "ERROR BACKEND ", e);
                        } finally {
                            // Runs after success and after each caught error, so the backup is
                            // removed whatever the upload outcome.
                            backup.delete();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        return null;
    }
}
