package com.jalbetor;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Google's token service, which the phone's Play services reach and Robolectric lacks: for an
 * account it hands the app a one-time server code, "code-for-" and the account's name.
 * Registered for every test in robolectric.properties.
 */
@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {

    @Implementation
    protected static String getToken(Context context, String account, String scope) {
        return "code-for-" + account;
    }
}
