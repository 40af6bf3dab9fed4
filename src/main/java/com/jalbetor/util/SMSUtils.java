/*
 * Builds and starts SMS compose intents for one number or for a group. Group sends convert each
 * number to E.164 through PhoneUtils, drop those that fail, and join the rest with a delimiter
 * chosen by device maker. When none remain, nothing is started.
 */
package com.jalbetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.Collection;

public class SMSUtils {

    /**
     * Samsung devices get a comma between recipients and all other devices a semicolon.
     */
    public static final String SMS_DELIMITER = Build.MANUFACTURER.equalsIgnoreCase("samsung") ? "," : ";";

    public static final int FROM_PROFILE_PHONE_ICON = 1;
    public static final int FROM_PROFILE_INVITE_CONTACT_ICON = 2;
    public static final int FROM_PROFILE_PHONE_NUMBER_ENTRY = 0;

    public static void sendSMS(Context context, String smsNumber, String body) {
        context.startActivity(getSMSIntent(smsNumber, body));
    }

    public static void sendSMS(Context context, Collection<String> phones, String body) {
        String bigAddress = getValidPhoneNumbers(context, phones);
        if (bigAddress != null) {
            sendSMS(context, bigAddress, body);
        }
    }

    /**
     * Returns false, and starts nothing, when no number in phones converts.
     */
    public static boolean sendSMSForResult(Activity activity, Collection<String> phones, String body, int requestCode) {
        String bigAddress = getValidPhoneNumbers(activity, phones);
        boolean bSent = false;
        if (bigAddress != null) {
            sendSMSForResult(activity, bigAddress, body, requestCode);
            bSent = true;
        }
        return bSent;
    }

    /**
     * Joins the E.164 forms of phones; for example, "+1 212 555 0100" and "abc" give
     * "+12125550100". The trailing delimiter is removed, and null is returned when nothing
     * converts.
     */
    private static String getValidPhoneNumbers(Context context, Collection<String> phones) {
        String bigAddressStr = null;
        StringBuilder bigAddress = new StringBuilder();
        for (String phone : phones) {
            String originalPhoneNumber = PhoneUtils.getFormattedPhoneE164(context, phone);
            if (!TextUtils.isEmpty(originalPhoneNumber)) {
                bigAddress.append(originalPhoneNumber);
                bigAddress.append(SMS_DELIMITER);
            }
        }
        if (bigAddress.length() > 0) {
            bigAddress.deleteCharAt(bigAddress.length() -1);
            bigAddressStr = bigAddress.toString();

        }
        return bigAddressStr;
    }

    public static void sendSMSForResult(Activity activity, String smsNumber, String body, int requestCode) {
        activity.startActivityForResult(getSMSIntent(smsNumber, body), requestCode);
    }

    public static Intent getSMSIntent(String smsNumber, String body) {
        Intent smsIntent;
        // KitKat and later send to an smsto: URI with SENDTO; older releases open the mms-sms
        // content type with VIEW.
        if(Utils.hasKitKat()) {
            Uri sms = Uri.parse("smsto:" + smsNumber);
            smsIntent = new Intent(Intent.ACTION_SENDTO, sms);
        }
        else {
            Uri sms = Uri.parse("sms:" + smsNumber);
            smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.setData(sms);

        }
        // NEW_TASK is added in every case, including when the intent is started for a result.
        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The message text goes in the "sms_body" extra so the messaging app can prefill it.
        smsIntent.putExtra("sms_body", body);
        return smsIntent;
    }
}
