/*
 * Exercises what the app does around and after a call. CallHost signs in, rings a number into the
 * CallWindow service, hangs up and runs background work. The test then reads notifications,
 * started activities, the content provider, and the requests the test backend kept. Each test
 * first seeds the backend or the local store, so the caller is known by a directory name, a CRM
 * record, a spam count or a rated place, and it checks the caller window's title before hanging
 * up. Kept requests are read with CallHost.kept by user id, kind and expected count.
 */
package com.jalbetor.ui;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.TestHost;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.callmanager.CallHost;
import com.jalbetor.callmanager.service.CallWindow;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.model.Rating;
import com.jalbetor.io.model.Upload;
import com.jalbetor.io.model.Uploads;
import com.jalbetor.profile.ProfileTestData;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.util.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AfterCallTest {

    @Test
    public void aMissedCallFromANumberNotInTheAddressBookIsNotified() throws Throwable {
        Application app = CallHost.signIn();
        // Someone named the number in the directory.
        CallHost.Answer<BackendResponse<Boolean>> named = new CallHost.Answer<>();
        // The rename is asynchronous. await blocks until the Answer callback fires, so the ring
        // below already sees the directory name.
        JalbetorApplication.getInterface().renameContactFromPhone("+14155550177", "Grace Hopper", named);
        named.await();

        ServiceController<CallWindow> window = CallHost.ring("+14155550177");
        // Asserting the title shows that the caller was resolved to the directory name rather than
        // shown as the raw number.
        assertEquals("Grace Hopper", CallHost.waitForTitle("Grace Hopper"));
        CallHost.hangUp();
        // No off-hook state is set before hangUp, so this call is treated as missed, unlike the
        // answered call in the CRM test.
        window.destroy();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The missed-call notification is posted from background work, so each wait step runs
        // CallHost::idle until any notification exists.
        TestHost.until(100, 20, CallHost::idle, () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification missed = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Missed call from Grace Hopper", shadowOf(missed).getContentTitle().toString());
        assertEquals(Intent.ACTION_VIEW, shadowOf(missed.contentIntent).getSavedIntent().getAction());
        assertEquals("+14155550177", shadowOf(missed.contentIntent).getSavedIntent().getStringExtra("phoneNumber"));
        // The action order is part of what is checked: add to contacts first, then send a message,
        // then call back.
        assertEquals(3, missed.actions.length);
        assertEquals(ContactsContract.Intents.Insert.ACTION, shadowOf(missed.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals(Intent.ACTION_SENDTO, shadowOf(missed.actions[1].actionIntent).getSavedIntent().getAction());
        assertEquals(Intent.ACTION_CALL, shadowOf(missed.actions[2].actionIntent).getSavedIntent().getAction());
    }

    @Test
    public void aCallWithACrmContactOpensThePostCallCardWhoseNoteReachesTheCrm() throws Throwable {
        Application app = CallHost.signIn();
        long userId = JalbetorCentral.getInstance().getCurrentUser().userId;
        // Links a CRM service through the backend interface and stores the returned user. The
        // app's call lookups then see the service on the current user.
        JalbetorCentral.getInstance().setUser(JalbetorApplication.getInterface().addGeneralService(userId, "app", "salesforce",
                "sales@example.com", "Sales", "sales", "token", null, "contact", "true").getData());
        // The CRM's record of the caller, as the backend keeps it for the user and the cloud sync stores it.
        Uri contact = ProfileTestData.storeFromCloud(ProfileTestData.upload(CallHost.item("Linus Torvalds", "+1 415 555 0155", "salesforce", "003A")));

        ServiceController<CallWindow> window = CallHost.ring("+14155550155");
        assertEquals("Linus Torvalds", CallHost.waitForTitle("Linus Torvalds"));
        // Marking the line off-hook before hanging up makes this an answered call. Here the
        // hang-up is expected to start PostCallActivity.
        CallHost.phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, "+14155550155");
        CallHost.hangUp();
        window.destroy();
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals(PostCallActivity.class.getName(), card.getComponent().getClassName());

        PostCallActivity activity = Robolectric.buildActivity(PostCallActivity.class, card).setup().get();
        ((EditText) activity.findViewById(R.id.et_title)).setText("Quote");
        ((EditText) activity.findViewById(R.id.et_note)).setText("Send the quote on Monday");
        // Saving sends the note to the backend. kept waits for exactly one note, whose id field
        // must be the CRM record's id.
        activity.findViewById(R.id.tv_save).performClick();
        List<Map<String, Object>> notes = CallHost.kept(userId, "note", 1);
        assertEquals("Send the quote on Monday", notes.get(0).get("body"));
        assertEquals("003A", notes.get(0).get("id"));
        // The app keeps it among the contact's notes.
        String[] note = {contact.getLastPathSegment(), "note", "Send the quote on Monday"};
        assertTrue(TestHost.until(100, 20, CallHost::idle, () -> {
            try (Cursor c = app.getContentResolver().query(JalbetorContract.JalbetorDatas.CONTENT_URI, null,
                    "jalbetor_data_contact_id=? AND jalbetor_data_type_id=? AND " + DataType.Note.BODY + "=?", note, null)) {
                return c.getCount() == 1;
            }
        }));
        // Saving is also expected to log a task whose subject starts with "Incoming Call".
        assertTrue(String.valueOf(CallHost.kept(userId, "task", 1).get(0).get("subject")).startsWith("Incoming Call"));
        // The PBX heard the call start and end.
        assertEquals("completed", CallHost.kept(userId, "pbx", 2).get(1).get("callState"));
    }

    @Test
    public void aSpamCallsNotificationLeadsToSharingIt() throws Throwable {
        Application app = CallHost.signIn();
        long userId = JalbetorCentral.getInstance().getCurrentUser().userId;
        // The linked facebook service gives the share screen the target that the post asserted at
        // the end must reach.
        JalbetorCentral.getInstance().setUser(JalbetorApplication.getInterface().addGeneralService(userId, "app", "facebook",
                "fb-1", "Fb", "fb", "token", null, "contact", "true").getData());
        CallHost.Answer<BackendResponse<Boolean>> marked = new CallHost.Answer<>();
        // Raising the spam count for the number is what makes the caller window title read
        // "Possible spam".
        JalbetorApplication.getInterface().increaseSpamCount("+14155550166", marked);
        marked.await();
        // The prompt's rules allow the share screen at this spam call.
        JalbetorCentral.putInt("spam_popup_step", 1);
        ServiceController<CallWindow> window = CallHost.ring("+14155550166");
        assertEquals("Possible spam", CallHost.waitForTitle("Possible spam"));
        CallHost.hangUp();
        window.destroy();
        // The hang-up both starts the share screen directly and posts a notification; each is
        // checked.
        assertEquals(ShareActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification spam = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Spam call identified", shadowOf(spam).getContentTitle().toString());

        // Its first action goes through the app's receiver to the share screen.
        spam.actions[0].actionIntent.send();
        CallHost.idle();
        Intent share = shadowOf(app).getNextStartedActivity();
        while (!ShareActivity.class.getName().equals(share.getComponent().getClassName())) {
            share = shadowOf(app).getNextStartedActivity();
        }
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        CallHost.idle();
        // With no linked Twitter service, touching its toggle is expected to start
        // AddServiceActivity. The share then continues to the linked service only.
        activity.findViewById(R.id.toggle_twitter_switch).performClick();
        assertEquals(AddServiceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((EditText) activity.findViewById(R.id.share_edittext)).getText().insert(0, "Beware! ");
        activity.findViewById(R.id.share_button).performClick();
        // Exactly one post is expected, and it goes to the facebook service.
        List<Map<String, Object>> posts = CallHost.kept(userId, "post", 1);
        assertEquals("facebook", posts.get(0).get("service"));
        assertTrue(String.valueOf(posts.get(0).get("shortMessage")).startsWith("Beware! "));
    }

    @Test
    public void aCallToAPlaceShowsItsRatingAndOffersToShareIt() throws Throwable {
        Application app = CallHost.signIn();
        // Builds a one-item upload of a place rated 4.5 and uploads it synchronously through
        // getData, so the call lookup already finds it.
        Upload place = new Upload();
        place.sourceItemId = "place";
        place.item = CallHost.item("Pizza Place", "+1 415 555 0144", "yelp", "pizza-place");
        place.item.rating = new Rating();
        place.item.rating.rating = 4.5f;
        Uploads uploads = new Uploads();
        uploads.uploads = new ArrayList<>();
        uploads.uploads.add(place);
        JalbetorApplication.getInterface().uploadContacts(JalbetorCentral.getInstance().getCurrentUser().userId, uploads).getData();

        ServiceController<CallWindow> window = CallHost.ring("+14155550144");
        assertEquals("Pizza Place", CallHost.waitForTitle("Pizza Place"));
        ImageView rating = (ImageView) CallHost.windows().get(0).findViewById(R.id.callout_yelp_rating);
        // A 4.5 rating is expected to pick the four-and-a-half-star drawable in the first caller
        // window.
        assertEquals(R.drawable.ic_rating_4_half_star, shadowOf(rating.getDrawable()).getCreatedFromResId());
        CallHost.hangUp();
        window.destroy();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] yelp = {null};
        // Each poll scans every notification and keeps the one titled for the place, so other
        // notifications posted after the call do not matter. The one-element array lets the lambda
        // store the match.
        TestHost.until(100, 20, CallHost::idle, () -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                yelp[0] = "You called Pizza Place".equals(String.valueOf(shadowOf(n).getContentTitle())) ? n : yelp[0];
            }
            return yelp[0] != null;
        });
        // The second action is the share action. The loop below skips started activities until an
        // ACTION_SEND intent appears, then checks that its text names the place.
        yelp[0].actions[1].actionIntent.send();
        CallHost.idle();
        Intent share = shadowOf(app).getNextStartedActivity();
        while (!Intent.ACTION_SEND.equals(share.getAction())) {
            share = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Pizza Place"));
    }
}
