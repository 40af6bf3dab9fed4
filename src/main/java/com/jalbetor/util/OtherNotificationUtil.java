/*
 * Builds and posts the app's own status notifications. Contact-sync progress and completion share
 * one id, so completion replaces the progress bar. The new-version prompt sends its three buttons
 * as broadcasts to the nested receivers, which cancel the prompt and record the user's choice in
 * JalbetorCentral settings. Tracking calls use MixPanelUtils.getInstance() with no context, so the
 * analytics singleton must already exist.
 */
package com.jalbetor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherNotificationUtil {

    /**
     * Both the progress and the finished notifications are posted under this id.
     */
    public static final int SYNC_CONTACT_FINISHED_NOTIFICATION_ID = 899;
    public static final int PACKAGE_REPLACED_NOTIFICATION_ID = 897;
    public static final int NEW_VERSION_NOTIFICATION_ID = 898;
    private static final String NOTIFICATION_MARKET_URL = "notification_market_url";
    private static final String NOTIFICATION_VERSION_CODE = "notification_version_code";

    
    public static void syncContactsFinishedNotification(Context context){
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final int icon = R.drawable.ic_launcher;
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), icon);
        CharSequence contentTitle = context.getString(R.string.notification_contacts_sync_title);
        CharSequence contentText = context.getString(R.string.notification_contacts_sync_message);

        Intent notificationIntent = new Intent(context, JalbetorCentral.getTargetHomeActivityClass());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The home activity receives this extra when the notification is tapped.
        notificationIntent.putExtra("Push_Type", "Sync_Complete");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(contentTitle)
                .setSmallIcon(icon)
                .setColor(context.getResources().getColor(R.color.jalbetor_darker_blue))
                .setLargeIcon(iconBitmap)
                .setContentText(contentText)
                .setContentIntent(getNotificationPendingIntent(context, JalbetorCentral.getTargetHomeActivityClass(), notificationIntent));


        // Cancel any previously generated pending intent
        getNotificationPendingIntent(context, JalbetorCentral.getTargetHomeActivityClass(), notificationIntent).cancel();

        // A new PendingIntent is needed here because the cancel above also invalidated the one
        // given to the builder; the same request code and an equal intent resolve to the same
        // token.
        Notification notification = mBuilder.setContentIntent(getNotificationPendingIntent(context, JalbetorCentral.getTargetHomeActivityClass(), notificationIntent)).build();
        // Tapping dismisses it; assigning replaces any flags set by build().
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        mNotificationManager.notify(SYNC_CONTACT_FINISHED_NOTIFICATION_ID, notification);
        MixPanelUtils.getInstance().trackMixPanelEvent("Sync_Complete_Notification", null);
    }

    public static void syncContactsProgressNotification(Context context, int progress){
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final int icon = R.drawable.ic_launcher;
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), icon);
        CharSequence contentTitle = context.getString(R.string.notification_contacts_sync_progress_title);
        CharSequence contentText = context.getString(R.string.notification_contacts_sync_progress_message);

        Intent notificationIntent = new Intent(context, JalbetorCentral.getTargetHomeActivityClass());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The maximum is 100, so progress is expected in the range 0 to 100.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setColor(context.getResources().getColor(R.color.jalbetor_darker_blue))
                .setLargeIcon(iconBitmap)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setProgress(100, progress, false)
                .setWhen(0)
                .setContentIntent(getNotificationPendingIntent(context, JalbetorCentral.getTargetHomeActivityClass(), notificationIntent));

        // Cancel any previously generated pending intent
        getNotificationPendingIntent(context, JalbetorCentral.getTargetHomeActivityClass(), notificationIntent).cancel();
        Notification notification = mBuilder.setContentIntent(getNotificationPendingIntent(context, JalbetorCentral.getTargetHomeActivityClass(), notificationIntent)).build();
        // Replaces every other flag, so the notification cannot be swiped away or auto-cancelled
        // until the completion notification replaces it under the same id.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(SYNC_CONTACT_FINISHED_NOTIFICATION_ID, notification);
    }


    /**
     * Tells of a newer version with three buttons, each handled by its receiver below: Update opens
     * marketUrl, Later postpones the next check, No thanks stops the notification for versionCode.
     */
    public static void newVersionNotification(Context context, String marketUrl, int versionCode) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent update = new Intent(context, UpdateMarketButtonListener.class).putExtra(NOTIFICATION_MARKET_URL, marketUrl);
        Intent later = new Intent(context, UpdateRemindLaterButtonListener.class);
        Intent refuse = new Intent(context, UpdateRefuseButtonListener.class).putExtra(NOTIFICATION_VERSION_CODE, versionCode);

        // All three broadcasts use request code 0, but each targets a different receiver class, so
        // they stay separate PendingIntents.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setColor(context.getResources().getColor(R.color.jalbetor_darker_blue))
                .setContentTitle(context.getString(R.string.notification_new_version_title))
                .setContentText(context.getString(R.string.notification_new_version_message))
                .addAction(0, context.getString(R.string.notification_new_version_update),
                        PendingIntent.getBroadcast(context, 0, update, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(0, context.getString(R.string.notification_new_version_later),
                        PendingIntent.getBroadcast(context, 0, later, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(0, context.getString(R.string.no_thanks),
                        PendingIntent.getBroadcast(context, 0, refuse, PendingIntent.FLAG_UPDATE_CURRENT));
        mNotificationManager.notify(NEW_VERSION_NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * A null intent is replaced by a plain one for clazz. The task stack adds clazz's declared
     * parent activities so that Back goes through them. Request code 0 with FLAG_UPDATE_CURRENT
     * means equal intents share one PendingIntent whose extras are updated.
     */
    private static PendingIntent getNotificationPendingIntent(Context context, Class clazz, Intent intent) {
        Intent resultIntent;

        if (intent == null) {
            resultIntent = new Intent(context, clazz);
        }
        else {
            resultIntent = intent;
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(clazz);
        stackBuilder.addNextIntent(resultIntent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * "No thanks" clears the postponed flag and stores the refused version code, or 0 if the extra
     * is missing.
     */
    public static class UpdateRefuseButtonListener extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager nm =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(NEW_VERSION_NOTIFICATION_ID);
            JalbetorCentral.putBoolean("update_notification_postponed", false);
            JalbetorCentral.putInt("update_notification_canceled_for_version", intent.getIntExtra(NOTIFICATION_VERSION_CODE, 0));
            MixPanelUtils.getInstance().trackMixPanelEvent("UpdateNotif_Cancel_Click", null);
        }
    }

    /**
     * "Later" marks the update prompt as postponed.
     */
    public static class UpdateRemindLaterButtonListener extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager nm =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(NEW_VERSION_NOTIFICATION_ID);
            JalbetorCentral.putBoolean("update_notification_postponed", true);
            MixPanelUtils.getInstance().trackMixPanelEvent("UpdateNotif_Later_Click", null);
        }
    }

    /**
     * "Update" opens the market URL. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
     * started from a receiver's context rather than an activity.
     */
    public static class UpdateMarketButtonListener extends BroadcastReceiver{
        
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager nm =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(NEW_VERSION_NOTIFICATION_ID);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            browserIntent.setData(Uri.parse(intent.getStringExtra(NOTIFICATION_MARKET_URL)));
            context.startActivity(browserIntent);
            // Opening the market clears the postponed state, as "No thanks" does.
            JalbetorCentral.putBoolean("update_notification_postponed", false);
            try {
                MixPanelUtils.getInstance().trackMixPanelEvent("Push_Notification_Clicked", new JSONObject().put("Push_Type", "New_Version"));
            } catch (JSONException e) {

            }
        }
    }
}
