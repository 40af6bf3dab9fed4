/*
 * Posts the downloaded bitmap as an expanded big-picture notification with summary text. The large
 * icon is always the launcher icon, whatever bitmap was loaded.
 */
package com.jalbetor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.jalbetor.R;

public class NotificationIconDownloadBigStyleAsyncTask extends NotificationIconDownloadAsyncTask {

    private String summaryText;

    public NotificationIconDownloadBigStyleAsyncTask(Context context, NotificationCompat.Builder notificationBuilder, int notificationId, String summaryText) {
        super(context, notificationBuilder, notificationId);

        this.summaryText = summaryText;
    }

    @Override
    protected void buildNotification(Bitmap bitmap){

        //the large icon is the launcher icon, the downloaded bitmap goes into the big picture
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        notificationBuilder.setAutoCancel(true);
        // A RuntimeException while building or posting is swallowed, so in that case no
        // notification appears.
        try {
            Notification notification = new NotificationCompat.BigPictureStyle(notificationBuilder)
                    .bigPicture(bitmap).setSummaryText(summaryText).build();
            // The flag assignment replaces the flags from build(), so auto-cancel is set again
            // here.
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notificationId, notification);

        }
        catch (RuntimeException e){
        }
    }
}
