/*
 * Handles incoming GCM messages in a background IntentService that JalbetorGCMReceiver starts
 * under a wake lock. onHandleIntent passes only ordinary messages with extras to extractMessage,
 * then releases the wake lock. extractMessage branches on the "type" extra: a storage change
 * triggers either a full local reset and resync or a content-change notification; a friend join
 * looks up the local contact and posts a notification; and generic, call, debug-data and logger
 * pushes are handed to their own helpers. Exceptions thrown while handling a message are logged
 * and swallowed.
 */
package com.jalbetor.gcm;

import static com.jalbetor.util.LogUtils.LOGE;
import static com.jalbetor.util.LogUtils.LOGV;
import static com.jalbetor.util.LogUtils.makeLogTag;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.callmanager.pbx.CallStateExchange;
import com.jalbetor.callmanager.pbx.PbxGcmPush;
import com.jalbetor.callmanager.util.TelephonyUtil;
import com.jalbetor.data.queries.JalbetorQueries;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.model.Storage;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.provider.JalbetorContract.JalbetorContacts;
import com.jalbetor.provider.JalbetorContract.JalbetorDatas;
import com.jalbetor.provider.JalbetorContract.JalbetorImages;
import com.jalbetor.provider.JalbetorContract.JalbetorMergeOperations;
import com.jalbetor.provider.JalbetorContract.JalbetorPhoneLookup;
import com.jalbetor.provider.JalbetorContract.JalbetorRawContacts;
import com.jalbetor.service.SyncLocalService;
import com.jalbetor.util.ExtractDataAsyncTask;
import com.jalbetor.util.Lists;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.NotificationIconDownloadAsyncTask;
import com.jalbetor.util.PersistentLogger;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A background service for handling GCM intents.
 *
 */
public class JalbetorGCMIntentService extends IntentService {

    private static final String TAG = makeLogTag(JalbetorGCMIntentService.class);

    public JalbetorGCMIntentService() {
        super(JalbetorGCMIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Delivery-error and deleted-message types, and messages with empty extras, are skipped
        // without processing.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            extractMessage(this, intent);
        }
        // Runs after handling so the wake lock taken by startWakefulService in the receiver is
        // released.
        JalbetorGCMReceiver.completeWakefulIntent(intent);
    }

    private void sendGenericNotification(Context context, String title, String description, String url, String ptype) {
        int icon = R.drawable.ic_launcher;
        // Tapping the notification opens the pushed URL with ACTION_VIEW; the target extra travels
        // along as Push_Type.
        Intent notificationIntentURL = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        notificationIntentURL.putExtra("Push_Type",ptype);
        notificationIntentURL.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent contentIntentURL = PendingIntent.getActivity(context, 0, notificationIntentURL, 0);

        NotificationCompat.Builder builderURL =
                new NotificationCompat.Builder(context)
                        .setContentTitle(title)
                        .setSmallIcon(icon)
                        .setColor(context.getResources().getColor(R.color.jalbetor_darker_blue))
                        .setContentText(description)
                        .setContentIntent(contentIntentURL);

        Notification notificationURL = builderURL.build();
        notificationURL.defaults |= Notification.DEFAULT_LIGHTS;
        // Auto-cancel removes the notification once it is tapped.
        notificationURL.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager mNotificationManagerURL;
        mNotificationManagerURL = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A random id keeps each generic push as its own notification instead of replacing the
        // previous one.
        mNotificationManagerURL.notify(new Random().nextInt(), notificationURL);

        trackNotificationSent(context, ptype);
    }

    public void extractMessage(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        // Nothing is processed when there are no extras or JalbetorCentral reports an empty token.
        if ((null != extras) && (!JalbetorCentral.isEmptyToken())){

            try{
                String pType = extras.getString("type");
                LOGV(TAG, "Push "+pType);
                if(!TextUtils.isEmpty(pType)) {
                    if(pType.equals("storageChanged")) {
                        // Check if we need to do a large sync due to reset
                        String json = extras.getString("storage");
                        Gson gson = new Gson();
                        Storage storage = gson.fromJson(json, Storage.class);

                        SharedPreferences sharedPrefs = context.getSharedPreferences("jalbetor_sync_v2", Context.MODE_PRIVATE);
                        long revision = sharedPrefs.getLong("local_revision_v2", 0);
                        // Storage changes for a different user id are ignored entirely, including
                        // the bookkeeping below.
                        if(JalbetorCentral.getInstance().getCurrentUser().userId == storage.userId) {
                            // The push's own created time is the default, so the first push seen
                            // is treated as unchanged. If 100 is stored and the push carries 200,
                            // the full reset below runs.
                            long storageCreated = JalbetorCentral.getLong("storage_created", storage.created);
                            if(storageCreated != storage.created) {
                                JalbetorCentral.putBoolean("action_finish", false);
                                JalbetorCentral.putInt("jalbetor_services_number_v2", -1);
                                SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
                                prefsEditor.putLong("local_revision_v2", -1);
                                // commit writes synchronously, so the revision of -1 is stored
                                // before the database is cleared and the sync service starts.
                                prefsEditor.commit();
                                // If clearDatabase throws, the outer catch logs the error, and
                                // neither the sync service start nor the storage_created update
                                // that follow run.
                                clearDatabase();
                                startService(new Intent(this, SyncLocalService.class));
                            } else if (storage.headRevision > revision){
                                //Sync Contacts after storage is modified
                                getContentResolver().notifyChange(JalbetorContacts.CONTENT_URI, null, true);
                            }
                            // Saved after either branch so the next push is compared against this
                            // creation time.
                            JalbetorCentral.putLong("storage_created", storage.created);
                        }
                    } else if(pType.equalsIgnoreCase("friendJoined")) {
                        String name = extras.getString("friendServiceName");
                        String id = extras.getString("friendServiceUserId");

                        // Matches on origin name and origin item id, with the highest contact id
                        // first, so moveToFirst picks that one.
                        Cursor c = context.getContentResolver()
                                .query(JalbetorQueries.SearchContactFromSource.URI, JalbetorQueries.SearchContactFromSource.PROJECTION,
                                        "jalbetor_rawcontact_origin_name=? AND jalbetor_rawcontact_origin_item_id=?",
                                        new String[]{name, id},
                                        "jalbetor_contact_id  DESC");

                        FriendData data = new FriendData();
                        if(c != null && c.getCount() > 0) {
                            c.moveToFirst();
                            // Columns are read by position and depend on the order of
                            // SearchContactFromSource.PROJECTION.
                            data.contactId = c.getString(0);
                            data.name = c.getString(1);
                            data.photoUri = c.getString(2);
                            if(!TextUtils.isEmpty(data.photoUri)) {
                                if(data.photoUri.startsWith(JalbetorImages.CONTENT_URI.toString())) {
                                    // For photos under the images content URI, every "id"
                                    // substring is replaced by the contact id.
                                    data.photoUri = data.photoUri.replace("id", String.valueOf(data.contactId));
                                }
                            }
                        } else {
                            // When there is no local match, the name comes from the push and
                            // contactId stays null.
                            data.name = extras.getString("friend");
                        }
                        if(c!=null)
                            c.close();
                        // A push with neither a local match nor a "friend" name produces no
                        // notification.
                        if(!TextUtils.isEmpty(data.name)) {
                            sendFriendJoinedNotification(context, data);
                        }
                    } else if(pType.equals("debugData")) {
                        //Fetch user data from live environment
                        String userEmail = extras.getString("requesterEmail");
                        ExtractDataAsyncTask extrData = new ExtractDataAsyncTask();
                        extrData.execute(userEmail);
                    } else if(pType.equalsIgnoreCase("generalPurpose")) {
                        String title = extras.getString("title");
                        String description = extras.getString("body");
                        String url = extras.getString("url");
                        String ptype = extras.getString("target");
                        sendGenericNotification(context, title, description, url, ptype);
                    } else if (pType.equals("call")){
                        String messageId =  extras.getString("callId");
                        String type = extras.getString("callType");
                        String state = extras.getString("callState");
                        String unformattedNumber = extras.getString("formattedPhone");
                        String contactName = extras.getString("name");
                        String callOrigin = extras.getString("callOrigin");
                        String heartbeat = extras.getString("heartbeat");
                        // A missing heartbeat gives a time to live of 0. Non-numeric text throws
                        // NumberFormatException, which the outer catch logs.
                        long timeToLive = TextUtils.isEmpty(heartbeat) ? 0 : Long.parseLong(heartbeat);

                        PbxGcmPush remoteCallPush = new PbxGcmPush(messageId, type, state, unformattedNumber, contactName, callOrigin, timeToLive);
                        // If PbxGcmPush accepts the push for the call screen, it goes to
                        // CallStateExchange. Otherwise a notification is posted, unless the push
                        // was self-generated, in which case nothing happens.
                        if (remoteCallPush.shouldTriggerCallScreen(context)){
                            CallStateExchange.getInstance(context).parseDownstreamPbxNotification(remoteCallPush);
                        } else if (!remoteCallPush.isSelfGenerated()){
                            TelephonyUtil.constructRemoteCallNotification(context, messageId, type, state, contactName, unformattedNumber);
                        }

                    } else if (pType.equals("logger")) {
                        String action = extras.getString("action");
                        String senderEmail = extras.getString("email");

                        PersistentLogger.getInstance(context).parseCommand(action, senderEmail, context);
                    }
                }
            }catch(Exception e) {
                // One bad message is logged and dropped; onHandleIntent still goes on to
                // completeWakefulIntent.
                LOGE(TAG, "Error in push ", e);
            }
        }
    }

    private void  trackNotificationSent(Context context, String type) {
        try {
            // If building the property object throws, the event is skipped silently.
            MixPanelUtils.getInstance(context).trackMixPanelEvent("Push_Notification_Sent", new JSONObject().put("Push_Type", type));
        } catch (JSONException e) {
            // Do nothing
        }
    }

    /**
     * Build a notification for a new friend joining.
     *
     * @param context the context.
     * @param data the Friend data with all the related user data.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void sendFriendJoinedNotification(Context context, FriendData data) {
        // Starts true, so a missing preference or a failed read still shows the notification.
        boolean shouldShowNotification = true;

        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            shouldShowNotification = sharedPref.getBoolean(
                    context.getString(R.string.prefs_category_notifications_friends_title),
                    true);
        } catch (Exception e) {
            LOGE(TAG, "Error in preferences ", e);
        }

        // Only generate the notification if the requested preference is on.
        if (shouldShowNotification) {
            // Only generate the notification if the server has enabled the response.
            if (CapabilityManager.getInstance().getVirality().isShowJoinedNotification()) {
                int icon = R.drawable.ic_launcher;
                String message = context.getString(R.string.notification_friend_joined);
                Uri contactUri = JalbetorContacts.buildContactUri(data.contactId);
                Intent friendIntent = new Intent(Intent.ACTION_VIEW, contactUri);
                friendIntent.putExtra("Push_Type","Friend_Joined");
                friendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, friendIntent, 0);


                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setContentTitle(data.name)
                        .setSmallIcon(icon)
                        .setColor(context.getResources().getColor(R.color.jalbetor_darker_blue))
                        .setContentText(message)
                        .setContentIntent(contentIntent);

                // Posting is handed to NotificationIconDownloadAsyncTask along with the builder, a
                // random id and the photo URI, which may be null or empty.
                new NotificationIconDownloadAsyncTask(context,builder,new Random().nextInt()).execute(data.photoUri);
            }
        }
    }

    private void clearDatabase(){
        // The five deletes go in one applyBatch call, ordered from lookup and merge rows through
        // data and raw contacts to contacts. Checked provider exceptions are rethrown unchecked.
        ArrayList<ContentProviderOperation> batchOperation = Lists.newArrayList();
        batchOperation.add(ContentProviderOperation.newDelete(JalbetorPhoneLookup.CONTENT_URI).build());
        batchOperation.add(ContentProviderOperation.newDelete(JalbetorMergeOperations.CONTENT_URI).build());
        batchOperation.add(ContentProviderOperation.newDelete(JalbetorDatas.CONTENT_URI).build());
        batchOperation.add(ContentProviderOperation.newDelete(JalbetorRawContacts.CONTENT_URI).build());
        batchOperation.add(ContentProviderOperation.newDelete(JalbetorContacts.CONTENT_URI).build());
        try {
            // Apply changes
            getApplicationContext().getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batchOperation);
        } catch (RemoteException e) {
            throw new RuntimeException("Problem applying batch operation", e);
        } catch (OperationApplicationException e) {
            throw new RuntimeException("Problem applying batch operation", e);
        }
    }

    /**
     * Simple class to store the data used on notifications.
     */
    private class FriendData {
        /**
         * contactId is null when the push matched no local contact.
         */
        public String contactId;
        public String name;
        public String photoUri;
    }
}
