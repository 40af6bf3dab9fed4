/*
 * Builds a map from phone digits to the local id of each non-deleted raw contact whose origin name
 * contains "whatsapp", then matches each picture file's name digits against it. Each matched file
 * is hashed with SHA-1, and the hash is looked up in the images table, so a rescan of unchanged
 * files inserts nothing. A new row holds the file URI, the hash and the matched local id.
 */
package com.jalbetor.receiver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.util.Utils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.File;
import java.util.HashMap;

/**
 * Finds the profile pictures that WhatsApp keeps on the shared storage
 * (WhatsApp/Profile Pictures/<number>.jpg) and records each new one as a picture of the WhatsApp
 * raw contact of that number (its sync1 is <number>@s.whatsapp.net), for SyncImageService to
 * upload.
 */
public class WhatsAppPhotoScanner {

    public static void scanImages(Context context) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Profile Pictures").listFiles();
        // listFiles gives null when the folder is missing or unreadable; that case and an empty
        // folder both end the scan before any query.
        if (files == null || files.length == 0) {
            return;
        }
        HashMap<String, Long> rawContacts = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(JalbetorContract.JalbetorRawContacts.CONTENT_URI,
                new String[]{"jalbetor_rawcontact_local_id", "sync1"},
                "jalbetor_rawcontact_origin_name LIKE ? AND jalbetor_rawcontact_deleted=?", new String[]{"%whatsapp%", "0"}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = number(cursor.getString(1));
                // A sync1 with no digits gives "", and keeping it out of the map means a file name
                // with no digits cannot match a contact.
                if (number.length() > 0) {
                    // A later row with the same digits replaces the earlier one, so one local id
                    // is kept per number.
                    rawContacts.put(number, cursor.getLong(0));
                }
            }
            cursor.close();
        }
        for (File file : files) {
            Long localId = rawContacts.get(number(file.getName()));
            Uri uri = Uri.fromFile(file);
            // Only files that matched a contact are hashed; a null fingerprint, from no match or
            // from the hash call, skips the file.
            String fingerprint = localId != null ? Utils.getSha1FromUri(context, uri) : null;
            if (fingerprint == null) {
                continue;
            }
            Cursor known = context.getContentResolver().query(JalbetorContract.JalbetorImages.CONTENT_URI, new String[]{"_id"},
                    "jalbetor_images_fingerprint=?", new String[]{fingerprint}, null);
            // A null cursor counts as not known, so the picture is still inserted.
            boolean isNew = known == null || known.getCount() == 0;
            if (known != null) {
                known.close();
            }
            if (isNew) {
                ContentValues values = new ContentValues();
                values.put("jalbetor_images_local_url", uri.toString());
                values.put("jalbetor_images_fingerprint", fingerprint);
                values.put("jalbetor_images_rawcontact_local_id", localId);
                context.getContentResolver().insert(JalbetorContract.JalbetorImages.CONTENT_URI, values);
            }
        }
    }

    /**
     * The digits before the first '@' or '.', e.g. "34600111222@s.whatsapp.net" and
     * "34600111222.jpg" both give "34600111222".
     */
    private static String number(String name) {
        return name == null ? "" : PhoneNumberUtil.normalizeDigitsOnly(name.split("[@.]")[0]);
    }
}
