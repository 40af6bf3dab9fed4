/*
 * Builds Android notifications about phone calls. For a missed call from a contact that loaded
 * without error, was found and is not in the address book, it checks a user preference and derives
 * a notification id. It then attaches view, add, SMS and call actions to a NotificationCompat
 * builder, loads the contact's pictures asynchronously and hands the builder, id and chosen
 * picture URL to NotificationIconDownloadAsyncTask. Remote call notifications take their title
 * from the call state or type and their id from the call id, and reach the same task with an empty
 * URL.
 */
package com.jalbetor.callmanager.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.provider.ContactsContract.Intents.Insert;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.data.model.DBResultReceiver;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.contact.contact.Work;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.util.ContactPresenter;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.NotificationIconDownloadAsyncTask;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.SMSUtils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;

public class TelephonyUtil {
  private static String TAG = LogUtils.makeLogTag(TelephonyUtil.class);

  /**
   * Fallback id, used when no raw contact origin is usable and the phone digits do not parse as an
   * int.
   */
  public static final int MISSED_CALL_NOTIFICATION_ID = 899;
  public static final String BACKEND_MISSED_CALL = "Missed";

  /**
   * The first raw contact with both originName and originItemId non-empty gives the hash of their
   * concatenation. Otherwise the phone's digits are parsed as an int: "555-0102" gives 5550102.
   * "+1 555 010 2000" gives 15550102000, which exceeds Integer.MAX_VALUE, so the parse throws and
   * 899 remains. A null or digit-free number ends the same way.
   */
  private static int getMissedCallNotificationId(FullContact contact, String phoneNumber) {
    int notificationId = -1;
    if (contact != null && contact.getRawContacts() != null) {
      for (RawContact raw : contact.getRawContacts()) {
        if (!TextUtils.isEmpty(raw.originName) && !TextUtils.isEmpty(raw.originItemId)) {
          notificationId = (raw.originName + raw.originItemId).hashCode();
          break;
        }
      }
    }

    // -1 doubles as the "nothing found" marker, so an origin hash that happens to equal -1 also
    // falls through to the phone path.
    if (notificationId == -1) {
      notificationId = MISSED_CALL_NOTIFICATION_ID;
      try {
        // Any parse exception is swallowed, leaving the fallback id set just above.
        notificationId = Integer.parseInt(PhoneNumberUtil.normalizeDigitsOnly(phoneNumber));
      } catch (Exception e) {
      }
    }
    return notificationId;
  }

  public static void constructMissedCallNotification(Context context,
                                                     String phoneNumber,
                                                     FullContact contact) {
      // Missed-call notifications are only built for contacts that loaded, were found and are not
      // yet in the address book.
      if (contact != null &&
              !contact.isError() &&
                      !contact.isNotFound() &&
                      !contact.isInAddressBook()) {

          String normalizedPhone = PhoneUtils.normalized(context, phoneNumber);
          boolean showNotification = true;
          // Nothing is shown when the number does not normalize or JalbetorCentral reports an
          // empty token.
          if (TextUtils.isEmpty(normalizedPhone) || JalbetorCentral.isEmptyToken()) {
              return;
          }
          try {

              SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
              // Defaults to showing the notification. If reading the preference throws,
              // showNotification keeps its initial true.
              showNotification = sharedPref.getBoolean(context.getString(R.string.prefs_category_notifications_misscall_title), true);
          } catch (Exception e) {
              LogUtils.LOGE(TAG, "Error", e);
          }

          if (showNotification && contact != null && !contact.isError()) {
              int defaultNotificationIcon = R.drawable.ic_launcher;

              // The same id is the request code of all four PendingIntents and is also handed to
              // the icon task. The four intents differ in action, so they still resolve to
              // distinct PendingIntents.
              int notificationId = getMissedCallNotificationId(contact, phoneNumber);

              // 1. View contact action
              Intent viewContactIntent = new Intent(
                      Intent.ACTION_VIEW,
                      JalbetorContract.JalbetorContacts.buildContactUri(String.valueOf(contact.getContactId())));
              // These extras mark the launch as coming from a missed call and carry the raw,
              // un-normalized number.
              viewContactIntent.putExtra("Push_Type", "Missed_Call");
              viewContactIntent.putExtra("phoneNumber", phoneNumber);
              viewContactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                      Intent.FLAG_ACTIVITY_CLEAR_TOP);
              // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but replaces its
              // extras, so the latest phone number is delivered.
              final PendingIntent viewContactPendingIntent =
                      PendingIntent.getActivity(context, notificationId, viewContactIntent,
                              PendingIntent.FLAG_UPDATE_CURRENT);

              // 2. Add contact action
              Intent addContactIntent = new Intent(Intents.Insert.ACTION);
              addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
              addContactIntent.putExtra(Insert.PHONE, phoneNumber);
              // The resource string is used as the name when the presenter gives no display name.
              addContactIntent.putExtra(Insert.NAME, TextUtils.isEmpty(ContactPresenter.getDisplayName(contact)) ?
                      context.getString(R.string.unknown_contact_name) :
                      ContactPresenter.getDisplayName(contact));
              ArrayList<Work> lstWorks = contact.getWorks();
              // Only the first work entry supplies company and job title.
              if (lstWorks != null && lstWorks.size() > 0) {
                  addContactIntent.putExtra(Insert.COMPANY, lstWorks.get(0).company);
                  addContactIntent.putExtra(Insert.JOB_TITLE, lstWorks.get(0).position);
              }

              // FLAG_CANCEL_CURRENT discards any earlier matching PendingIntent before creating
              // this one.
              final PendingIntent addContactPendingIntent =
                      PendingIntent.getActivity(context, notificationId, addContactIntent,
                              PendingIntent.FLAG_CANCEL_CURRENT);

              // 3. SMS contact action
              Intent smsContactIntent = SMSUtils.getSMSIntent(phoneNumber, "");

              // Flags 0 reuse an existing matching PendingIntent unchanged.
              final PendingIntent smsContactPendingIntent =
                      PendingIntent.getActivity(context, notificationId, smsContactIntent, 0);

              // 4. Call contact action
              Intent callContactIntent = new Intent(Intent.ACTION_CALL);
              // Uri.encode escapes characters such as '#' so the dialer does not read them as URI
              // syntax.
              callContactIntent.setData(Uri.parse("tel:" + Uri.encode(phoneNumber)));
              final PendingIntent callContactPendingIntent =
                      PendingIntent.getActivity(context, notificationId, callContactIntent, 0);

              // The title shows the display name, or the raw phone number when the name is empty.
              CharSequence title = String.format(context.getString(R.string.notification_missed_call), !TextUtils.isEmpty(ContactPresenter.getDisplayName(contact)) ?
                      ContactPresenter.getDisplayName(contact) :
                      phoneNumber);

              // Get the Notification ready, but don't post it yet.
              final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                      .setContentTitle(title)
                      .setSmallIcon(defaultNotificationIcon)
                      .setColor(context.getResources().getColor(R.color.jalbetor_darker_blue))
                      .setContentText(context.getString(R.string.notification_view_contact_details))
                      .setContentIntent(viewContactPendingIntent)
                      .addAction(R.drawable.ic_notification_add,
                              context.getString(R.string.notification_add_contact),
                              addContactPendingIntent)
                      .addAction(R.drawable.ic_notification_textmessage,
                              context.getString(R.string.notification_sms_contact),
                              smsContactPendingIntent)
                      .addAction(R.drawable.ic_notification_call,
                              context.getString(R.string.notification_call_contact),
                              callContactPendingIntent);

              // The callback runs after the picture query finishes. The final builder and
              // notificationId are captured for use there.
              contact.getPicturesFromContact(new DBResultReceiver() {
                  @Override
                  public void onReceiveResult(Object object) {
                      ArrayList<Picture> aPictures =  (ArrayList<Picture>) object;

                      String pictureUrl = null;

                      Picture picture = null;
                      // Only the first picture is used. largeUrl is preferred and smallUrl is the
                      // fallback. With no pictures, the task receives a null URL.
                      if (aPictures != null && aPictures.size() > 0) {
                          picture = aPictures.get(0);
                      }

                      if (picture != null) {
                          if (TextUtils.isEmpty(picture.largeUrl)) {
                              pictureUrl = picture.smallUrl;
                          } else {
                              pictureUrl = picture.largeUrl;
                          }
                      }
                      // Launch the download of the icon, which is then shown with the Notification.
                      new NotificationIconDownloadAsyncTask(context, builder, notificationId).execute(
                              pictureUrl);


                  }
              });

          }
      }
  }

  /**
   * callId must be non-null because its hash becomes the notification id and request code. A
   * "Missed" state wins over the type, so state "missed" with type "Outgoing" picks the
   * missed-call text. Otherwise "Outgoing" picks the outgoing text, and anything else falls back
   * to incoming. Both comparisons ignore case.
   */
  public static void constructRemoteCallNotification(Context context, String callId, String type, String state, String fullName, String phoneNumber) {

      int notificationId = callId.hashCode();
      int defaultNotificationIcon = R.drawable.ic_launcher;
      int strId = R.string.remote_notification_incoming_call;
      if ("Missed".equalsIgnoreCase(state)) {
          strId = R.string.remote_notification_missed_call;
      } else if ("Outgoing".equalsIgnoreCase(type)) {
          strId = R.string.remote_notification_outgoing_call;
      }
      // The name is shown when present. Otherwise the phone number fills the format string.
      String showPhone = fullName;
      if (TextUtils.isEmpty(fullName)) {
          showPhone = phoneNumber;
      }
      String msg = String.format(context.getString(strId), showPhone);

      // The contact URI is built with -1 instead of a contact id. Only the phone number travels as
      // an extra.
      Intent viewContactIntent =
              new Intent(Intent.ACTION_VIEW, JalbetorContract.JalbetorContacts.buildContactUri(String.valueOf(-1L)));
              viewContactIntent.putExtra("phoneNumber", phoneNumber);
              viewContactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
              Intent.FLAG_ACTIVITY_CLEAR_TOP);


      final PendingIntent viewContactPendingIntent =
              PendingIntent.getActivity(context, notificationId, viewContactIntent,
                      PendingIntent.FLAG_UPDATE_CURRENT);


              final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
              .setContentTitle(msg)
                      .setSmallIcon(defaultNotificationIcon)
                      .setColor(context.getResources().getColor(R.color.jalbetor_darker_blue))
                      .setContentText(context.getString(R.string.notification_view_contact_details))
                      .setContentIntent(viewContactPendingIntent);

              // An empty URL is passed, so no contact picture is requested for remote calls.
              new NotificationIconDownloadAsyncTask(context, builder, notificationId).execute("");

  }
}
