/*
 * Uploads a debug file off the main thread: params[0] is the requester email and params[1] is the
 * file path. The file is sent with the current user id only when the email is non-empty and the
 * file exists and is readable. Backend, network and other failures are only logged, and the task
 * returns no result.
 */
package com.jalbetor.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

public class SendCrmDebugDataAsyncTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = LogUtils.makeLogTag(SendCrmDebugDataAsyncTask.class);

    @Override
    protected Void doInBackground(String... params) {
        String requesterEmail = params[0];
        String filePath = params[1];
        File dbFile = new File(filePath);
        if (!TextUtils.isEmpty(requesterEmail) && dbFile != null && dbFile.exists() && dbFile.canRead()) {
            TypedFile typedFile = new TypedFile("application/octet-stream", dbFile);
            long iCurrentUserId = JalbetorCentral.getInstance().getCurrentUser().userId;
            try {
                BackendResponse<Boolean> oResponse =
                        JalbetorApplication.getInterface().sendCrmDebug(iCurrentUserId, requesterEmail, typedFile);
                oResponse.getData();
            } catch (BackendException e) {
                LogUtils.LOGE(TAG, "ERROR BACKEND " + e.getBackendStatus(), e);
            } catch (RetrofitError e) {
                LogUtils.LOGE(TAG, "ERROR RETROFIT", e);
            } catch (Exception e) {
                LogUtils.LOGE(TAG, "ERROR BACKEND ", e);
            }
        }
        //Delete file in any case
        if(dbFile.exists()) {
            dbFile.delete();
        }
        return null;
    }
}
