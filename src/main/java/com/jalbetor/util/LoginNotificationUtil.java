/*
 * Posts two reminder notifications that open UnifiedLandingActivity. launchSignUpNotifications
 * posts the first at once and schedules an alarm to LoginNotificationReceiver for a day later. The
 * alarm time is kept in JalbetorCentral storage under SIGN_UP_NOTIFICATION_TIMER, so a repeated
 * launch does not push it back. The two notifications use different ids, so one does not replace
 * the other.
 */
package com.jalbetor.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.ftue.UnifiedLandingActivity;
import com.jalbetor.receiver.LoginNotificationReceiver;

public class LoginNotificationUtil {

    // Sets an ID for the notification
    public static final int LOGIN_NOTIFICATION_ID_1= 998;
    public static final int LOGIN_NOTIFICATION_ID_2= 999;
    public static final String SIGN_UP_NOTIFICATION_TIMER= "Signup_Notification_Timer";
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    public static final int SECOND_NOTIFICATION_TIMER= 24*60*60*1000;

    public static void launchSignUpNotifications(Context context){
        //Launch First Notification
        firstSignUpNotification(context);
        startSecondSignUpNotificationTimer(context);
    }

    public static void firstSignUpNotification(Context context){

        NotificationManager
                mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);



        int icon = R.drawable.ic_launcher;
        CharSequence contentTitle = context.getString(R.string.app_name);
        CharSequence contentText = context.getString(R.string.notification_login_reminder_1);
        Intent notificationIntent = new Intent(context, UnifiedLandingActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 and flags 0 match the PendingIntent built in secondSignUpNotification, so
        // both notifications share one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        Notification notif = mBuilder.setContentTitle(contentTitle)
                .setSmallIcon(icon)
                .setColor(context.getResources().getColor(R.color.jalbetor_darker_blue))
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .build();
        // Assigning rather than OR-ing replaces any flags the builder set. Auto-cancel removes the
        // notification when it is tapped, and insistent makes any sound repeat until the
        // notification is cancelled or opened.
        notif.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

        // Builds the notification and issues it.
        mNotificationManager.notify(LOGIN_NOTIFICATION_ID_1, notif);
    }

    /**
     * Same as firstSignUpNotification apart from the notification_login_reminder_2 text and the id
     * 999.
     */
    public static void secondSignUpNotification(Context context){

        NotificationManager
                mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.ic_launcher;
        CharSequence contentTitle = context.getString(R.string.app_name);
        CharSequence contentText = context.getString(R.string.notification_login_reminder_2);
        Intent notificationIntent = new Intent(context, UnifiedLandingActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        Notification notif = mBuilder.setContentTitle(contentTitle)
                .setSmallIcon(icon)
                .setColor(context.getResources().getColor(R.color.jalbetor_darker_blue))
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .build();
        notif.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

        // Builds the notification and issues it.
        mNotificationManager.notify(LOGIN_NOTIFICATION_ID_2, notif);
    }

    public static void startSecondSignUpNotificationTimer(Context context) {
        // A stored time of 0, or one already past, gets a fresh deadline of now plus one day,
        // which is saved. A future stored time is reused. Example: a first call at time T stores T
        // + 86,400,000, and a call one hour later schedules for that same moment.
        long timeToGo = JalbetorCentral.getLong(SIGN_UP_NOTIFICATION_TIMER, 0L);
        if (timeToGo <= System.currentTimeMillis()) {
            timeToGo = System.currentTimeMillis() + SECOND_NOTIFICATION_TIMER;
            JalbetorCentral.putLong(SIGN_UP_NOTIFICATION_TIMER, timeToGo);
        }
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, LoginNotificationReceiver.class);
        // FLAG_UPDATE_CURRENT with request code 0 gives the same PendingIntent each time, so the
        // new alarm replaces any earlier one instead of adding a second.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC uses wall-clock time and does not wake a sleeping device, so the broadcast arrives
        // when the device next wakes.
        alarmMgr.set(AlarmManager.RTC, timeToGo, alarmIntent);
    }
}
