/*
 * Loads a picture off the main thread to use as a notification's large icon, then posts the
 * notification. doInBackground synchronously loads the URL given as the first argument, at a 64 dp
 * square target, through the shared Universal Image Loader, falling back to the launcher icon.
 * onPostExecute passes the bitmap to buildNotification, which subclasses override to change how it
 * is shown. The caller supplies a prepared builder and the id the notification is posted under.
 */
package com.jalbetor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.jalbetor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class NotificationIconDownloadAsyncTask extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = LogUtils.makeLogTag(NotificationIconDownloadAsyncTask.class);

    Context context;
    NotificationCompat.Builder notificationBuilder;
    int notificationId;

    private static ImageLoader mImageLoader = ImageLoader.getInstance();
    private static DisplayImageOptions options = ImageUtils.generateDisplayImageOptions(false, ImageScaleType.EXACTLY);

    public NotificationIconDownloadAsyncTask(Context context, NotificationCompat.Builder notificationBuilder, int notificationId) {
        this.context = context;
        this.notificationBuilder = notificationBuilder;
        this.notificationId = notificationId;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        boolean isPictureAvailable = false;

        int iSize = (int) Utils.dipToPixels(this.context, 64);
        ImageSize targetSize = new ImageSize(iSize, iSize);

        Bitmap icon;
        if(strings.length > 0 && !TextUtils.isEmpty(strings[0])) {
            icon = mImageLoader.loadImageSync(strings[0], targetSize, options);
            // This only records that a URL was given; the loader may still return null, and the
            // fallback below handles that.
            isPictureAvailable = true;
        }
        else {
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        }

        try {
            if (icon != null && isPictureAvailable) {
                // Upscales the image when either side is below the target, keeping the aspect
                // ratio so the longer side becomes iSize. Example with iSize 128: 64x32 becomes
                // 128x64. A 200x50 image becomes 128x32, so its width shrinks. A square image
                // takes the else branch and becomes iSize by iSize.
                if (icon.getWidth() < iSize || icon.getHeight() < iSize) {
                    int w = iSize, h = iSize;
                    if (icon.getWidth() > icon.getHeight()) {
                        h = iSize * icon.getHeight() / icon.getWidth();
                    } else {
                        w = iSize * icon.getWidth() / icon.getHeight();
                    }
                    icon = Bitmap.createScaledBitmap(icon, w, h, true);
                }
            }
        } catch (OutOfMemoryError err) {
            LogUtils.LOGE(TAG, "OutOfMemory downloading images for notifications", err);
        }
        catch (Exception e) {
            LogUtils.LOGE(TAG, "Error creating JB notification", e);
        }

        if (icon == null)//just in case something weird happens
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        return icon;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        buildNotification(bitmap);
    }

    /**
     * Assigning flags below replaces all flags set by build() instead of adding to them.
     */
    protected void buildNotification(Bitmap bitmap){
        notificationBuilder.setLargeIcon(bitmap);
        Notification notification = notificationBuilder.build();
        //auto cancel on click, insistent alert
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under an id already in use replaces that notification.
        mNotificationManager.notify(notificationId, notification);
    }
}
