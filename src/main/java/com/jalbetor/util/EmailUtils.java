package com.jalbetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Patterns;

import com.jalbetor.R;

/**
 * Writes emails through the user's mail app. The int "from" of the callers names where the mail
 * was asked for, as PhoneUtils' FROM_ codes do for calls; the mail is the same whatever it is.
 */
public class EmailUtils {

    private static final String FEEDBACK_ADDRESS = "feedback@jalbetor.com";
    private static final String FACEBOOK_DOMAIN = "@facebook.com";

    /**
     * 0 for a string that is no email address, 1 for a Facebook relay address, which reaches the
     * person only inside Facebook, 2 for any other address.
     */
    public static int getEmailPriority(String email) {
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            return 0;
        }
        return email.trim().toLowerCase().endsWith(FACEBOOK_DOMAIN) ? 1 : 2;
    }

    /**
     * Two blank lines, then the signature text and the app's name, linked to its store page.
     */
    public static Spanned getEmailSignature(Context context) {
        SpannableStringBuilder signature = new SpannableStringBuilder("\n\n");
        signature.append(context.getString(R.string.email_sign));
        int start = signature.length();
        signature.append(context.getString(R.string.app_name));
        signature.setSpan(new URLSpan("https://play.google.com/store/apps/details?id=" + context.getPackageName()),
                start, signature.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return signature;
    }

    public static void sendEmail(Context context, String subject, Spanned body, String[] recipients) {
        sendEmail(context, subject, body, recipients, 0);
    }

    public static void sendEmail(Context context, String subject, Spanned body, String[] recipients, int from) {
        Intent intent = getEmailIntent(subject, body, recipients);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void sendEmailForResult(Activity activity, String subject, Spanned body, String[] recipients,
                                          int requestCode) {
        activity.startActivityForResult(getEmailIntent(subject, body, recipients), requestCode);
    }

    /**
     * A mail to the app's feedback address, its body ending with the device and app version.
     */
    public static void sendFeedback(Context context, int from) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String details = "\n\n--\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + ", " + context.getString(R.string.app_name) + " " + version;
        sendEmail(context, context.getString(R.string.app_name) + " feedback", new SpannableStringBuilder(details),
                new String[]{FEEDBACK_ADDRESS}, from);
    }

    /**
     * The chooser lists the apps that send mail.
     */
    private static Intent getEmailIntent(String subject, Spanned body, String[] recipients) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return Intent.createChooser(intent, null);
    }
}
