/*
 * Uploads a local image file as the picture of one raw contact, on the IntentService's worker
 * thread. The caller puts the file path and the raw contact id in the intent extras.
 * onHandleIntent wraps the file as a "jpg" multipart part and sends it through the shared REST
 * interface with the current user's id. Failures are only logged, so the caller never learns the
 * outcome.
 */
package com.jalbetor.service;

import static com.jalbetor.util.LogUtils.LOGE;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.util.LogUtils;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UploadImageIntentService extends IntentService {
    private static final String SERVICE_NAME = "UploadImageIntentService";
    private static final String TAG = LogUtils.makeLogTag(UploadImageIntentService.class);

    public static final String FILE_PATH_TO_UPLOAD = "FILE_PATH_TO_UPLOAD";
    public static final String RAW_CONTACT_ID = "RAW_CONTACT_ID";

    public UploadImageIntentService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String filePathToUpload = intent.getStringExtra(FILE_PATH_TO_UPLOAD);
            // -1 marks a missing id: with no RAW_CONTACT_ID extra, the check below skips the
            // upload, just as it does for a null or empty path.
            long rawContactId = intent.getLongExtra(RAW_CONTACT_ID, -1);
            if (!TextUtils.isEmpty(filePathToUpload) && rawContactId != -1) {
                // upload file
                File file = new File(filePathToUpload);
                TypedFile mImage = new TypedFile("jpg", file);

                // The uploading user is read from JalbetorCentral when the worker runs, not when
                // the intent was sent.
                long creatorUserId = JalbetorCentral.getInstance().getCurrentUser().userId;
                BackendResponse<RawContact> contactResponse = null;
                try {
                    contactResponse = JalbetorApplication
                            .getInterface().uploadRawContactPicture(creatorUserId, rawContactId, mImage);
                    // The BackendException caught below, which carries the backend status, comes
                    // from this read or from the upload call; either way it is logged with that
                    // status and the upload is dropped.
                    contactResponse.getData();
                } catch (BackendException error) {
                    LOGE(TAG, "ERROR BACKEND " + error.getBackendStatus(), error);
                } catch (RetrofitError error) {
                    LOGE(TAG, "ERROR RETROFIT", error);
                } catch (Exception e) {
                    LOGE(TAG, "ERROR BACKEND ", e);
                }
            }
        }
    }
}
