/*
 * Stand-in for Google Play services' GoogleCloudMessaging, because no registry serves it: a push
 * service is not rebuilt here. Registration answers a token made on this machine and reaches
 * nothing outside; a push arrives as a broadcast that a test or the start sends to the app's
 * receiver.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /** The "message_type" extra of a push; a plain message carries none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        return TextUtils.join(",", senderIds) + ":" + UUID.randomUUID();
    }
}
