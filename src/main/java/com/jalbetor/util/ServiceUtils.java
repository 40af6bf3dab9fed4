/*
 * Opens a contact's page on a messaging or social service. openContactProfile matches the service
 * name case-insensitively against SourcePresenter.Type names and starts that service's app, and
 * any exception thrown there hands the same arguments to openProfileWebPage. openProfileWebPage
 * builds a profile URL shown in WebViewActivity, or shows the install dialog for services with no
 * web page. openWhatsApp reaches a chat through a temporary raw contact, and the download map and
 * the two lookups of the current user's services back the dialog and the connect state.
 */
package com.jalbetor.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.io.model.Service;
import com.jalbetor.ui.WebViewActivity;
import com.jalbetor.ui.presenters.SourcePresenter;

import java.util.HashMap;
import java.util.Map;

import static com.jalbetor.util.LogUtils.makeLogTag;

/**
 * Opens contact profiles in the apps of each service, or their web pages.
 */
public class ServiceUtils {
    static final String TAG = makeLogTag(ServiceUtils.class);
    /**
     * Keyed by lowercase service name; goToServiceDownload lowercases before the lookup, so
     * "Skype" and "skype" find the same entry.
     */
    final static Map<String, String> SERVICES_DOWNLOAD_URLS;

    static {
        SERVICES_DOWNLOAD_URLS = new HashMap<String, String>();
        // In each referrer value "%3D" and "%26" are the URL-encoded "=" and "&", so the whole
        // referrer stays one query parameter of the store page.
        SERVICES_DOWNLOAD_URLS.put("skype", "https://play.google.com/store/apps/details?id=com.skype.raider&referrer=utm_source%3DJalbetor%26utm_medium%3DApp");
        SERVICES_DOWNLOAD_URLS.put("tango", "https://play.google.com/store/apps/details?id=com.sgiggle.production&referrer=utm_source%3DJalbetor%26utm_medium%3DApp");
        SERVICES_DOWNLOAD_URLS.put("whatsapp", "https://play.google.com/store/apps/details?id=com.whatsapp&referrer=utm_source%3DJalbetor%26utm_medium%3DApp");
        SERVICES_DOWNLOAD_URLS.put("line", "https://play.google.com/store/apps/details?id=jp.naver.line.android&referrer=utm_source%3DJalbetor%26utm_medium%3DApp");
        SERVICES_DOWNLOAD_URLS.put("viber", "https://play.google.com/store/apps/details?id=com.viber.voip&referrer=utm_source%3DJalbetor%26utm_medium%3DApp");
        SERVICES_DOWNLOAD_URLS.put("kakao", "https://play.google.com/store/apps/details?id=com.kakao.talk&referrer=utm_source%3DJalbetor%26utm_medium%3DApp");
        SERVICES_DOWNLOAD_URLS.put("facebookmessenger", "https://play.google.com/store/apps/details?id=com.facebook.orca&referrer=utm_source%3DJalbetor%26utm_medium%3DApp");
        SERVICES_DOWNLOAD_URLS.put("googleplus", "https://play.google.com/store/apps/details?id=com.google.android.apps.plus&referrer=utm_source%3DJalbetor%26utm_medium%3DApp");
    }

    /**
     * Only an exception, typically from startActivity when no activity handles the intent, leads
     * to the web fallback; a name that matches no branch, or the google branch, returns without
     * opening anything.
     */
    public static void openContactProfile(Context context, String serviceName, String serviceToken, String serviceUserId, String contactDisplayName) {
        try {
            if (SourcePresenter.Type.facebook.toString().equalsIgnoreCase(serviceName)) {
                String uri = "fb://profile/" + serviceUserId;
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                context.startActivity(intent);
            } else if (SourcePresenter.Type.facebookmessenger.toString().equalsIgnoreCase(serviceName)) {
                // When the first scheme has no handler the second is tried; if that throws too,
                // the outer catch runs openProfileWebPage, which has no URL for this service and
                // so shows the install dialog.
                try {
                    String uri = "fb-messenger://user/" + serviceUserId;
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                    context.startActivity(intent);
                } catch (Exception ignored) {
                    String uri = "fb://messaging/" + serviceUserId;
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                    context.startActivity(intent);
                }
            } else if (SourcePresenter.Type.linkedin.toString().equalsIgnoreCase(serviceName)) {
                // An explicit component is used, so startActivity throws when that package or
                // activity is missing, and the fallback then opens the web profile that carries
                // serviceToken.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setClassName("com.linkedin.android", "com.linkedin.android.profile.ViewProfileActivity");
                intent.putExtra("memberId", serviceUserId);
                context.startActivity(intent);
            } else if (SourcePresenter.Type.twitter.toString().equalsIgnoreCase(serviceName)) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("twitter://user?user_id=" + serviceUserId));
                context.startActivity(intent);
            } else if (SourcePresenter.Type.google.toString().equalsIgnoreCase(serviceName)) {
                // Nothing is opened for Google contacts
            } else if (SourcePresenter.Type.whatsapp.toString().equalsIgnoreCase(serviceName)) {
                openWhatsApp(context, serviceUserId, contactDisplayName);
            } else if (SourcePresenter.Type.skype.toString().equalsIgnoreCase(serviceName)) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setClassName("com.skype.raider", "com.skype.raider.Main");
                intent.setData(Uri.parse("skype:" + serviceUserId + "?chat"));
                context.startActivity(intent);
            } else if (SourcePresenter.Type.tango.toString().equalsIgnoreCase(serviceName)) {
                // The intent carries no user id; only the MIME type selects the activity, so the
                // contact itself is not passed on.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("com.android.htccontacts/chat_capability");
                context.startActivity(intent);
            }else if (SourcePresenter.Type.googleplus.toString().equalsIgnoreCase(serviceName)) {
                Intent intent =  new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.google.android.apps.plus", "com.google.android.apps.plus.phone.UrlGatewayActivity");
                // The user id is handed over as an extra rather than as the intent data, unlike
                // the other branches.
                intent.putExtra("customAppUri",serviceUserId);
                context.startActivity(intent);
            }
        } catch (Exception ignore) {
            // Every service reaches this on failure, including ones that openProfileWebPage
            // answers with the install dialog.
            openProfileWebPage(context,serviceName, serviceToken, serviceUserId);
        }
    }


    /**
     * Sets profileUrl only for services that have a web profile; for facebook it is set only when
     * starting the app throws, so a successful app launch opens no web page as well.
     */
    public static void openProfileWebPage(Context context, String serviceName, String serviceToken, String serviceUserId) {
        String profileUrl = null;
        if (SourcePresenter.Type.facebook.toString().equalsIgnoreCase(serviceName)) {
            try {
                String uri = "fb://profile/" + serviceUserId;
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                context.startActivity(intent);
            }catch (Exception ignored){
                profileUrl = String.format("https://www.facebook.com/%1$s", serviceUserId);
            }
        } else if (SourcePresenter.Type.linkedin.toString().equalsIgnoreCase(serviceName)) {
            // The service's own token is placed in the query as authToken, beside the member id.
            profileUrl = String.format("https://www.linkedin.com/profile/view?id=%1$s&authType=NAME_SEARCH&authToken=%2$s", serviceUserId, serviceToken);
        } else if (SourcePresenter.Type.twitter.toString().equalsIgnoreCase(serviceName)) {
            profileUrl = String.format("https://twitter.com/intent/user?user_id=%1$s", serviceUserId);
        } else if (SourcePresenter.Type.googleplus.toString().equalsIgnoreCase(serviceName)) {
            profileUrl = String.format("https://plus.google.com/%1$s/posts", serviceUserId);
        } else{
            // Any other name, e.g. "whatsapp", "skype" or "tango", ends here, since they have no
            // web profile URL.
            showAppNotInstalledDialog(context, serviceName);
        }

        // Null when the app was opened or the dialog was shown, so exactly one of the three
        // outcomes happens.
        if (profileUrl != null) {
            Intent i = new Intent(context, WebViewActivity.class);
            // The name is lowercased before capitalizing, so "LINKEDIN" and "linkedin" both give
            // the title "Linkedin".
            i.putExtra("title_key", StringUtils.capitalize(serviceName.toLowerCase()));
            i.putExtra("url_key", profileUrl);
            context.startActivity(i);
        }
    }

    /**
     * Does nothing when WhatsApp is installed but the device has no account of its type; shows the
     * install dialog only when the package is missing.
     */
    public static void openWhatsApp(Context context, String id, String contactDisplayName) {
        if (haveAppInstalled(context, "com.whatsapp")) {
            // The scheme is to add a temporary raw Contact attached to the
            // WhatsApp account.
            // Then use that to add a new message in whatsapp.
            // Then delete that contact.
            Account account = null;
            AccountManager accMan = AccountManager.get(context);
            Account[] accArray = accMan.getAccounts();

            // The first account whose type matches, compared case-insensitively, is used; later
            // ones are ignored.
            for (Account ac : accArray) {
                if (ac.type.equalsIgnoreCase("com.whatsapp")) {
                    account = ac;
                    break;
                }
            }

            if (account != null) {
                // The phone is the part before the first "@", e.g. "34600111222@x" gives
                // "34600111222"; an id without "@" is used whole.
                String phone = id.split("@")[0];
                String uri = "sms:" + phone;
                // A raw contact already carrying this id in SYNC1 means WhatsApp can resolve the
                // number, so the chat opens at once and nothing is inserted.
                Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID}, RawContacts.SYNC1 + " like ?", new String[]{id}, null);
                if (c != null && c.moveToFirst()) {
                    // open the new message template
                    Intent messageIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                    messageIntent.setPackage("com.whatsapp");
                    context.startActivity(messageIntent);
                    c.close();
                    return;
                }
                if (c != null) {
                    c.close();
                }
                // The new raw contact belongs to the WhatsApp account and stores the id in SYNC1,
                // the same column the lookup above matches, so it is found if it is still present
                // on a later call.
                ContentValues values = new ContentValues();
                values.put(RawContacts.ACCOUNT_TYPE, account.type);
                values.put(RawContacts.ACCOUNT_NAME, account.name);
                values.put(RawContacts.SYNC1, id);

                Uri rawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
                // The row id is read from the last path segment of the returned URI and ties the
                // name and phone rows below to this raw contact.
                long rawContactId = ContentUris.parseId(rawContactUri);
                values.clear();
                // name contact
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                // The literal MIME types equal StructuredName.CONTENT_ITEM_TYPE and, below,
                // Phone.CONTENT_ITEM_TYPE.
                values.put(Data.MIMETYPE, "vnd.android.cursor.item/name");
                values.put(StructuredName.DISPLAY_NAME, contactDisplayName);
                context.getContentResolver().insert(Data.CONTENT_URI, values);
                values.clear();

                // cell phone contact
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
                // A "+" is prepended so the digits are read as an international number, e.g.
                // "34600111222" becomes "+34600111222".
                values.put(Phone.NUMBER, "+" + phone);
                context.getContentResolver().insert(Data.CONTENT_URI, values);

                // Make sure WhatsApp is aware of the changes we made
                try {
                    // Blocks the calling thread for two seconds before sending the intent, giving
                    // WhatsApp time to see the inserted rows.
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // A failure to open the chat is swallowed so that the cleanup below still runs.
                try {
                    // open the new message template
                    Intent messageIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                    messageIntent.setPackage("com.whatsapp");
                    context.startActivity(messageIntent);
                } catch (Exception ignored) {

                }
                // erase the raw contact we created
                try {
                    // Removes the raw contact first and then its data rows, both selected by the
                    // id parsed above; errors are ignored, which leaves the contact in place for
                    // the direct path on a later call.
                    context.getContentResolver().delete(rawContactUri, RawContacts._ID + " =? ", new String[]{String.valueOf(rawContactId)});
                    context.getContentResolver().delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + " =? ", new String[]{String.valueOf(rawContactId)});
                } catch (Exception ignored) {
                }
            }
        } else {
            showAppNotInstalledDialog(context, "whatsapp");
        }
    }

    public static void showAppNotInstalledDialog(Context context, String serviceName) {
        if (serviceName != null) {
            // Only the first letter is uppercased, e.g. "skype" gives "Skype"; "facebookmessenger"
            // is then replaced by its spaced display form.
            String serviceNameCamelCase = String.format("%s%s",
                    Character.toUpperCase(serviceName.charAt(0)), serviceName.substring(1));
            if (serviceNameCamelCase.equalsIgnoreCase("facebookmessenger")) {
                serviceNameCamelCase = "Facebook Messenger";
            }
            // The raw service name is passed alongside the display strings, and the dialog text
            // takes the display name through its format argument.
            JalbetorDialogBuilder.createInstallServiceDialog(context,
                    serviceName,
                    context.getString(R.string.comms_hub_error_dialog_title),
                    String.format(context.getString(R.string.comms_hub_error_dialog_text),
                            serviceNameCamelCase),
                    context.getString(R.string.comms_hub_error_dialog_button_download),
                    context.getString(R.string.cancel));
        }
    }

    /**
     * True unless the package manager reports the package as unknown; only NameNotFoundException
     * is caught.
     */
    public static boolean haveAppInstalled(Context ctx, String targetPackage) {
        PackageManager packageManager = ctx.getPackageManager();
        boolean appIsInstalled = true;
        try {
            packageManager.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            appIsInstalled = false;
        }
        return appIsInstalled;
    }

    /**
     * The id of the user's connection to that service, or 0 when the user has not connected it.
     */
    public static long getServiceId(String serviceName) {
        Service service = JalbetorCentral.getInstance().getCurrentUser().getService(serviceName);
        return service == null ? 0 : service.serviceId;
    }

    /**
     * True when the user has the service connected and active.
     */
    public static boolean isServiceConnected(String serviceName) {
        Service service = JalbetorCentral.getInstance().getCurrentUser().getService(serviceName);
        return service != null && service.isActive();
    }

    /**
     * Opens the store page for the service in whatever app handles the VIEW intent.
     */
    public static void goToServiceDownload(Context context, String serviceName) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(SERVICES_DOWNLOAD_URLS.get(serviceName.toLowerCase())));
        context.startActivity(browserIntent);
    }

}
