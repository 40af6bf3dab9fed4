/*
 * Does nothing without a backend token. Otherwise it joins images with their raw contacts to find
 * pending pictures, reads each picture's bytes from its local URI, and uploads them under the
 * current user's id and the raw contact's backend item id. A successful upload updates only that
 * image row. A backend error, a network error or an unreadable picture is logged, and the loop
 * moves on with that row still at status 0, where the same query finds it again.
 */
package com.jalbetor.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

/**
 * Uploads the device pictures that the local sync marked (images rows with sync_status 0) for the
 * raw contacts that the backend already has (sync_status 2), then marks each one uploaded
 * (sync_status 2) with the cloud URL that comes back. A failed upload is tried on the next run.
 */
public class SyncImageService extends IntentService {

    private static final String TAG = LogUtils.makeLogTag(SyncImageService.class);

    private static final String[] PROJECTION = {"images._id", "jalbetor_images_local_url", "jalbetor_rawcontact_item_id"};

    public SyncImageService() {
        super("SyncImageService");
    }

    public static void startServiceFromCurrentPackage(Context context) {
        // The intent names this class inside the caller's own package, so it resolves only to this
        // package's component.
        context.startService(new Intent().setClassName(context.getPackageName(), SyncImageService.class.getName()));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (JalbetorCentral.isEmptyToken()) {
            return;
        }
        long userId = JalbetorCentral.getInstance().getCurrentUser().userId;
        // Columns are read by position as in PROJECTION: 0 is the image row id, 1 its local URL, 2
        // the raw contact's item id.
        Cursor cursor = getContentResolver().query(JalbetorContract.JalbetorImages.CONTENT_URI_RAWCONTACT, PROJECTION,
                "images.sync_status=? AND raw_contacts.sync_status=? AND jalbetor_rawcontact_deleted=?",
                new String[]{"0", "2", "0"}, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            try {
                RawContact uploaded = JalbetorApplication.getInterface().uploadRawContactPictureByteArray(userId,
                        cursor.getLong(2), new TypedByteArray("application/octet-stream", read(Uri.parse(cursor.getString(1))))).getData();
                ContentValues values = new ContentValues();
                // The row is marked synced even when the response carries no picture; the cloud
                // URL is then left unset.
                values.put("sync_status", JalbetorContract.SYNCED);
                if (uploaded != null && uploaded.picture != null && !uploaded.picture.isEmpty()) {
                    // Only the large URL of the first returned picture is stored.
                    values.put("jalbetor_images_cloud_url", uploaded.picture.get(0).largeUrl);
                }
                getContentResolver().update(JalbetorContract.JalbetorImages.buildImagesUri(cursor.getString(0)), values, null, null);
            } catch (BackendException e) {
                LogUtils.LOGE(TAG, "Error response Backend STATUS : " + e.getBackendStatus(), e);
            } catch (RetrofitError | IOException e) {
                LogUtils.LOGE(TAG, "Picture not uploaded", e);
            }
        }
        cursor.close();
    }

    private byte[] read(Uri uri) throws IOException {
        // a contact's own photo (the local sync stores the contact's URI) or a photo data row
        InputStream in = uri.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString())
                ? ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri, true)
                : getContentResolver().openInputStream(uri);
        // openContactPhotoInputStream returns null when the contact has no photo; raising
        // IOException sends that case to the per-row handler, so the row stays pending.
        if (in == null) {
            throw new IOException("No picture at " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read signals the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closed in finally, so the stream is released even when reading throws.
            in.close();
        }
    }
}
