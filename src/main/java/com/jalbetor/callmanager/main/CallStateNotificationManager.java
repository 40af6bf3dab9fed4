/*
 * Turns call-state changes from a CallManager into share notifications for contacts that match the
 * YELP or SPAMMER type. The constructor registers with the manager, and onIdleState, the only
 * callback with a body, picks at most one notification type for the current contact and posts it.
 * Each notification's body opens ShareActivity, and its two action buttons fire explicit
 * broadcasts to the nested receivers. A receiver reads the NotificationType extra, cancels the
 * matching notification, closes the tray, logs an event and starts sharing. Titles and bodies come
 * from the CallManager singleton's current contact at the moment they are built, and
 * prepareToDestroy undoes the registration.
 */
package com.jalbetor.callmanager.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.callmanager.CallFlowManager;
import com.jalbetor.data.model.DBResultReceiver;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.capability.Virality;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.ui.ShareActivity;
import com.jalbetor.ui.ShareFragment;
import com.jalbetor.util.ContactPresenter;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.NotificationIconDownloadBigStyleAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Object is needed in order to listen events of Call State and show
 * notifications of the calls of the contacts that come from
 * yelp or spam
 *
 */
class CallStateNotificationManager implements CallStateListener {

    private static final String TAG = CallStateNotificationManager.class.getSimpleName();
    /**
     * Fixed IDs mean a new notification of a type replaces the previous one, and
     * processIncomingNotification can cancel it knowing only the type.
     */
    private static final int SPAMMER_CALL_NOTIFICATION_ID = 2131720;
    private static final int YELP_CALL_NOTIFICATION_ID = 2131719;
    /**
     * One request code per PendingIntent slot, shared by both types; with FLAG_UPDATE_CURRENT,
     * building a notification of one type rewrites the extras of any earlier PendingIntent with
     * the same code and target.
     */
    private static final int FB_SHARE_REQUEST_CODE = 9876;
    private static final int GENERIC_SHARE_REQUEST_CODE = 9875;
    private static final int SHARING_ACTIVITY_REQUEST_CODE = 9874;
    private static final String FACEBOOK = "facebook";
    private static final String DEFAULT_FB_PACKAGE = "com.facebook.katana";
    /**
     * Extra key under which the NotificationType enum travels, as a Serializable, from the action
     * PendingIntents to the receivers.
     */
    private static final String NOTIFICATION_TYPE = "NotificationType";
    private static final String SHARE_URL = "http://share.example/D/";
    private static final String SHARE_URL_PREFIX = "IN";
    /**
     * The context builds notifications and PendingIntents; the manager is both the registration
     * target and the source of the current contact.
     */
    private Context context;
    private CallManager manager;

    /**
     * Constructor
     * @param manager the object that calls this object
     * @param context of the application
     */
    public CallStateNotificationManager(CallManager manager, Context context) {
        this.context = context;
        this.manager = manager;
        // The listener is live as soon as it is constructed, and the manager keeps a reference to
        // it until prepareToDestroy runs.
        this.manager.addCallStateListener(this);
    }

    /**
     * Notification types that needs to be handles
     */
    private enum NotificationType {
        /**
         * These values travel as Serializable extras, and enums serialize by name, so renaming one
         * breaks intents already posted under the old name.
         */
        YELP, SPAMMER;
    }

    /**
     * Composes the URL used for the sharing flow
     * @param type
     * @param isFacebook
     * @return
     */
    private static String composeURL(NotificationType type, boolean isFacebook) {
        // Appends the prefix, one letter for the type and an optional letter for the flag.
        // Example: YELP with isFacebook true gives SHARE_URL followed by "INYF", SPAMMER with
        // false gives "INS", and a null type adds no type letter.
        String url = SHARE_URL;
        url += SHARE_URL_PREFIX;
        if (NotificationType.YELP.equals(type)) {
            url += "Y";
        } else if (NotificationType.SPAMMER.equals(type)) {
            url += "S";
        }

        if (isFacebook) {
            url += "F";
        }
        return url;
    }

    /**
     * Receives the intent of the clicked notification
     * and handles the logic behind it
     * @param context
     * @param intent
     * @return the notification type
     */
    private static NotificationType processIncomingNotification(final Context context, final Intent intent) {
        // The type is null when the extra is missing; then nothing is cancelled and null is
        // returned to the caller.
        NotificationType type = (NotificationType) intent.getSerializableExtra(NOTIFICATION_TYPE);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel only covers taps on the notification body, so an action button press must
        // cancel the notification by its fixed ID here.
        if (NotificationType.YELP.equals(type)) {
            mNotificationManager.cancel(YELP_CALL_NOTIFICATION_ID);
        } else if (NotificationType.SPAMMER.equals(type)) {
            mNotificationManager.cancel(SPAMMER_CALL_NOTIFICATION_ID);
        }

        // Close the notification tray
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Collapses the notification tray before the receiver goes on to start an activity.
        context.sendBroadcast(it);

        return type;
    }

    /**
     * YELP formats the display name of the CallManager singleton's current contact into the
     * sharing string; any other value, null included, yields the spam message with no name.
     */
    private static String getMessageBody(NotificationType type) {
        Context context = JalbetorApplication.getAppContext();
        // The contact is read at call time, so a broadcast handled later uses whatever contact the
        // manager holds then.
        FullContact contact = CallManager.getInstance(context).getContactInfo().getContact();
        return NotificationType.YELP.equals(type) ?
                String.format(context.getString(R.string.notification_yelp_sharing_message), ContactPresenter.getDisplayName(contact)) :
                context.getString(R.string.notification_spam_sharing_message);
    }

    /**
     * Uses the same selection rule as getMessageBody: a named title only for YELP, the spammer
     * title for anything else.
     */
    private static String getTitle(NotificationType type) {
        Context context = JalbetorApplication.getAppContext();
        FullContact contact = CallManager.getInstance(context).getContactInfo().getContact();
        return NotificationType.YELP.equals(type) ?
                String.format(context.getString(R.string.notification_yelp_resolved_title), ContactPresenter.getDisplayName(contact)) :
                context.getString(R.string.notification_spammer_resolved_title);
    }

    /**
     * NEW_TASK is required because this intent is started from a receiver's context or used in a
     * PendingIntent, neither of which has an activity task. ShareType is yelp only for YELP and
     * spammer otherwise, and the title and body are fixed when the intent is built.
     */
    private static Intent getFBAutoPostIntent(Context context, NotificationType type) {
        Intent it = new Intent(context,ShareActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("shareType", NotificationType.YELP.equals(type) ? ShareFragment.ShareType.yelp : ShareFragment.ShareType.spammer);
        it.putExtra("shareTitle", getTitle(type));
        it.putExtra("shareBody", getMessageBody(type));
        it.putExtra("shareUrlPrefix", SHARE_URL_PREFIX);
        return it;
    }

    /**
     * Shares through the Facebook app, or through the web sharer when the app is missing
     * @param type the notification type
     */
    private static void startByFBActivity(NotificationType type) {
        // The plain-text SEND intent goes to the first resolved activity whose package name,
        // lowercased, starts with DEFAULT_FB_PACKAGE. If none resolves, a VIEW intent opens the
        // sharer URL from resources with shareUrl appended; shareUrl feeds only that fallback.
        String shareUrl = composeURL(type, true);
        Context context = JalbetorApplication.getAppContext();

        final String message = getMessageBody(type);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message + SHARE_URL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final PackageManager pm = context.getPackageManager();

        // Flags 0 lists every activity that can take this SEND intent; setPackage then pins the
        // intent to the first match.
        final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
        boolean facebookAppFound = false;
        for (final ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith(DEFAULT_FB_PACKAGE)) {
                intent.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }

        if (!facebookAppFound) {
            String sharerUrl = context.getString(R.string.notification_default_facebook_share_url) + shareUrl;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }

        context.startActivity(intent);
    }

    /**
     * The text is the message followed directly by composeURL(type, false); for YELP that is the
     * body, then SHARE_URL and "INY". The result goes to whichever app the system resolves for a
     * plain-text SEND.
     */
    private static void startByGenericShareActivity(NotificationType type) {
        String shareUrl = composeURL(type, false);
        Context context = JalbetorApplication.getAppContext();

        final String message = getMessageBody(type);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message + shareUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Type is "Spammer" only for SPAMMER and "Yelp" for anything else, null included; Share_Type
     * names the channel. JSON errors are logged rather than thrown, so tracking never stops the
     * flow.
     */
    private static void trackSentEvent(NotificationType type, String shareType) {
        try {
            JSONObject data = new JSONObject().put("Type",
                    NotificationType.SPAMMER.equals(type) ?  "Spammer" : "Yelp").put("Share_Type", shareType);
            MixPanelUtils.getInstance().trackMixPanelEvent("Push_Notification_Sent", data);
        } catch (JSONException e) {
            LogUtils.LOGE(TAG, "Error JSON Object yelp", e);
        }
    }

    /**
     * Sends the same payload as trackSentEvent under the clicked event name; both receivers call
     * it before starting any activity.
     */
    private static void trackClickedEvent(NotificationType type, String shareType) {
        try {
            JSONObject data = new JSONObject().put("Type",
                    NotificationType.SPAMMER.equals(type) ?  "Spammer" : "Yelp").put("Share_Type", shareType);
            MixPanelUtils.getInstance().trackMixPanelEvent("Push_Notification_Clicked", data);
        } catch (JSONException e) {
            LogUtils.LOGE(TAG, "Error JSON Object yelp", e);
        }
    }


    /**
     * Receives the generic action button's explicit intent; as a public static nested class it can
     * be created by the system without an outer instance.
     */
    public static class ActionSharePressedBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( intent != null ) {
                // Order matters: the notification is cancelled and the tray closed, then the click
                // is tracked, then sharing starts.
                NotificationType type = processIncomingNotification(context, intent);
                trackClickedEvent(type, "GenericShare");
                startByGenericShareActivity(type);
            }
        }
    }

    /**
     * Receives the FB action button's intent and opens ShareActivity through getFBAutoPostIntent
     * rather than calling startByFBActivity.
     */
    public static class ActionFBPressedBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( intent != null ) {
                NotificationType type = processIncomingNotification(context, intent);
                trackClickedEvent(type, "Facebook");
                context.startActivity(getFBAutoPostIntent(context, type));
            }
        }
    }

    /**
     * Stops listening to call state events
     */
    public void prepareToDestroy() {
        // After this the manager stops calling onIdleState on this object; until then the manager
        // keeps it, and its context, reachable.
        this.manager.removeCallStateListener(this);
    }



    /**
     * Builds everything except the picture, then hands the builder, YELP_CALL_NOTIFICATION_ID and
     * the body text to the download task once the contact's pictures arrive; this method itself
     * never calls notify.
     */
    private void showYelpNotification(FullContact contact) {
        final String title = getTitle(NotificationType.YELP);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentIntent(getYelpJalbetorIntent(title))
                .setSmallIcon(R.drawable.ic_launcher)
                .setColor(context.getResources().getColor(R.color.jalbetor_darker_blue))
                .setContentText(context.getString(R.string.notification_yelp_resolved_body))
                .setAutoCancel(true)
                .addAction(R.drawable.ic_service_facebook_grey, null, shareByFBIntent(NotificationType.YELP))
                .addAction(R.drawable.ic_entries_share, null, shareByGenericIntent(NotificationType.YELP));

        // Pictures arrive through a callback, which is why the builder is final and captured here.
        contact.getPicturesFromContact(new DBResultReceiver() {
            @Override
            public void onReceiveResult(Object object) {
                ArrayList<Picture> pictures = (ArrayList<Picture>) object;
                Picture pictureToShow = null;
                // Only the first picture is used, with largeUrl preferred and smallUrl used when
                // largeUrl is empty; with no picture the URL stays null and is passed on as is.
                if (pictures != null && pictures.size() > 0) {
                    pictureToShow = pictures.get(0);
                }

                String imageUrl = null;
                if (pictureToShow != null) {
                    if (TextUtils.isEmpty(pictureToShow.largeUrl)) {
                        imageUrl = pictureToShow.smallUrl;
                    } else {
                        imageUrl = pictureToShow.largeUrl;
                    }
                }
                new NotificationIconDownloadBigStyleAsyncTask(CallStateNotificationManager.this.context, builder,
                        YELP_CALL_NOTIFICATION_ID,
                        CallStateNotificationManager.this.context.getString(R.string.notification_yelp_resolved_body))
                        .execute(imageUrl);
            }
        });
    }

    private void showSpammerNotification(FullContact contact) {
        final String title = getTitle(NotificationType.SPAMMER);
        // Unlike the YELP path, everything here is bundled, so the notification is built and
        // posted at once with no download.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentIntent(getSpammerJalbetorIntent(title))
                .setContentText(context.getString(R.string.notification_spam_sharing_message))
                .setSmallIcon(R.drawable.ic_launcher)
                .setColor(context.getResources().getColor(R.color.jalbetor_darker_blue))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources()
                        , R.drawable.ic_launcher))
                .setAutoCancel(true)
                .addAction(R.drawable.ic_service_facebook_grey, null, shareByFBIntent(NotificationType.SPAMMER))
                .addAction(R.drawable.ic_entries_share, null, shareByGenericIntent(NotificationType.SPAMMER));
        // After build(), the flags are set by plain assignment, so whatever flags build() produced
        // are replaced rather than extended.
        Notification notification = new NotificationCompat.BigPictureStyle(builder)
                .bigPicture(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.notification_spammer))
                .setSummaryText(context.getString(R.string.notification_spam_sharing_message))
                .build();

        // Clear the notification when the user clicks its body, and keep alerting until it is handled
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the fixed spammer ID, so a repeat replaces the one already shown.
        mNotificationManager.notify(SPAMMER_CALL_NOTIFICATION_ID, notification);
    }

    /**
     * Creates a pending intent that opens the share screen for a Yelp contact
     * @return pending intent that encapsulates the share screen
     */
    private PendingIntent getYelpJalbetorIntent(String title) {
        // Content intent for a body tap. Both types use SHARING_ACTIVITY_REQUEST_CODE with the
        // same ShareActivity target, so FLAG_UPDATE_CURRENT gives every posted body tap the extras
        // of the most recently built intent.
        Intent facebookIntent = getFBAutoPostIntent(context, NotificationType.YELP);
        return PendingIntent.getActivity(context, SHARING_ACTIVITY_REQUEST_CODE,
                facebookIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getSpammerJalbetorIntent(String title) {
        // Same as the YELP version but with SPAMMER extras; the title and body are frozen when
        // this runs.
        Intent facebookIntent = getFBAutoPostIntent(context, NotificationType.SPAMMER);
        return PendingIntent.getActivity(context, SHARING_ACTIVITY_REQUEST_CODE,
                facebookIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Creates the pending intent fired by the Facebook action of the notification.
     * @return a PendingIntent that broadcasts to ActionFBPressedBroadcast
     */
    private PendingIntent shareByFBIntent(NotificationType type){
        // The explicit component means only ActionFBPressedBroadcast receives it; the type extra
        // is what processIncomingNotification reads back.
        Intent intent = new Intent(
                context, ActionFBPressedBroadcast.class);
        intent.putExtra(NOTIFICATION_TYPE, type);
        return PendingIntent.getBroadcast(
                context, FB_SHARE_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent shareByGenericIntent(NotificationType type) {
        Intent intent = new Intent(
                context, ActionSharePressedBroadcast.class);
        intent.putExtra(NOTIFICATION_TYPE, type);
        return PendingIntent.getBroadcast(
                context, GENERIC_SHARE_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns true when the current call has a spam rating of at least 2 or the contact reports
     * isSpam. Examples: rating 1 with isSpam false gives false, and a null call with isSpam true
     * gives true. The contact must not be null.
     */
    private boolean isSpammer (Call call, FullContact contact){

        boolean isLocalCandidate = ((call != null) &&
                (call.getSpamRating() >= 2));

        boolean isServerCandidate = contact.isSpam();

        return (isLocalCandidate || isServerCandidate);
    }

    /**
     * This method will be called when the call state is idle
     */
    @Override
    public void onIdleState() {
        // The manager's contact is dereferenced at once, so it must not be null when the call goes
        // idle.
        final FullContact contact = this.manager.getContactInfo().getContact();
        final Virality viralityCapabilities = CapabilityManager.getInstance().getVirality();
        // Check if this is a Yelp contact
        if (contact.isInstitutionSourced() && contact.isFromPublicDirectory()) {
            if (viralityCapabilities.isShowYelpNotification()) {
                showYelpNotification(contact);
            }

        // if it isn't a Yelp contact then might be a spammer
        } else if (isSpammer(CallFlowManager.getInstance(context).getCurrentCall(), contact)) {
            if (viralityCapabilities.isShowSpammerNotification()) {
                showSpammerNotification(contact);
            }
        }
    }

    /**
     * This method will be called when the call state is offhook
     */
    @Override
    public void onOffhookState() {

    }

    /**
     * This method will be called when the call state is ringing
     */
    @Override
    public void onRingingState() {

    }
}
