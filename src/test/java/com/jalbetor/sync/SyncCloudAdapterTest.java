/*
 * Runs SyncCloudAdapter directly with the extras of the sync the app requested, then checks the
 * backend's items and the app's tables. Each test signs up a new user under a random email, so no
 * backend state carries over between tests. Device contacts go in through SyncLocalServiceTest,
 * and the local sync requests the cloud sync that runRequestedSync carries out.
 * uploadFromAnotherPhone uses its own REST client so the backend sees a second device of the same
 * user. The tests cover upload and download, a merge, mutual contacts and actions on a round trip,
 * a photo upload through SyncImageService, and the integrity check.
 */
package com.jalbetor.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.R;
import com.jalbetor.TestHost;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.model.Skeleton;
import com.jalbetor.io.model.Upload;
import com.jalbetor.io.model.Uploads;
import com.jalbetor.io.model.contact.contact.Action;
import com.jalbetor.io.model.contact.contact.Name;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.service.SyncImageService;
import com.jalbetor.service.SyncLocalServiceTest;
import com.jalbetor.ui.LinkActivity;
import com.jalbetor.util.SourcesCloudHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The cloud sync run by the sync framework against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SyncCloudAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /** Registers a new user on this device and stores the answer, as the sign-up code does. */
    private long signIn(String email) throws Throwable {
        // a new process would not know another user's device id
        ReflectionHelpers.setStaticField(JalbetorCentral.class, "myDeviceID", -1L);
        // Answers the new user's id from the skeleton that TestHost.signIn returns.
        return TestHost.signIn(email).user.userId;
    }

    /** What the sync framework does with the sync that SyncUtils requested: runs the adapter with its extras. */
    private void runRequestedSync() {
        Account account = new Account(JalbetorConfig.getAccountName(), JalbetorConfig.getAccountType());
        // Robolectric's content resolver records requestSync calls for each account and authority,
        // including their extras.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, JalbetorContract.CONTENT_AUTHORITY);
        // Fails unless a sync was requested, so each call also checks that the step before it
        // requested one.
        assertTrue(status.syncRequests > 0);
        // Runs on the test thread, so everything the sync writes is there when this returns; the
        // SyncResult is not inspected.
        new SyncCloudAdapter(context, true).onPerformSync(account, status.syncExtras, JalbetorContract.CONTENT_AUTHORITY,
                resolver.acquireContentProviderClient(JalbetorContract.CONTENT_AUTHORITY), new SyncResult());
    }

    /** The user's other phone: signs in with its own client id and uploads one contact, as its app does. */
    private static void uploadFromAnotherPhone(String email, long userId, String first, String number, Action action)
            throws Throwable {
        // A one-slot array so the interceptor, which reads it for each request, sees the change at
        // 538: the app key for auth, then the user's access token.
        final String[] token = {JalbetorConfig.getAppKey()};
        final List<BackendResponse<Skeleton>> answer = new ArrayList<>();
        // Both executors run in place, so the HTTP call and its callback finish before auth
        // returns and answer is filled.
        JalbetorRestInterface phone = new RestAdapter.Builder().setEndpoint(JalbetorConfig.getApiUrl())
                .setExecutors(Runnable::run, Runnable::run)
                .setRequestInterceptor(request -> request.addHeader("Authorization", "Bearer " + token[0]))
                .build().create(JalbetorRestInterface.class);
        phone.auth(email, "secret1", null, "", "true", "Other", "other-phone", "android", "", "US", "1", "android", "35",
                "en", "UTC", new Callback<BackendResponse<Skeleton>>() {
                    @Override
                    public void success(BackendResponse<Skeleton> response, Response r) {
                        answer.add(response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Rethrown on the test thread, so a failed sign-in fails the test.
                        throw error;
                    }
                });
        // Safe to read at once only because the executors above run synchronously.
        token[0] = answer.get(0).getData().accessToken;
        Upload upload = new Upload();
        upload.sourceItemId = "7";
        upload.item = new RawContact();
        upload.item.originName = "phone";
        upload.item.originItemId = "7";
        upload.item.name = new Name();
        upload.item.name.firstName = first;
        Phone p = new Phone();
        p.original = number;
        upload.item.phone = new ArrayList<>(Collections.singletonList(p));
        // Without an action, the upload carries no mutual contacts and no actions.
        if (action != null) {
            upload.item.mutualContacts = 3;
            upload.item.actions = new ArrayList<>(Collections.singletonList(action));
        }
        Uploads uploads = new Uploads();
        uploads.uploads = new ArrayList<>(Collections.singletonList(upload));
        phone.uploadContacts(userId, uploads).getData();
    }

    private static RawContact backendItem(long userId, long itemId) throws Throwable {
        // Searches a single call's answer, so an item missing from it fails the test through the
        // AssertionError below.
        for (RawContact item : JalbetorApplication.getInterface().getContacts(userId, 0, "asc", 100).getData().items) {
            if (item.itemId == itemId) {
                return item;
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    /** The app's raw contacts in order: contact id, the contact's group, origin item id, item id. */
    private String[][] rawContacts() {
        // Contacts joined with their raw contacts, ordered by raw contact id, so row 0 is the
        // first raw contact stored.
        Cursor c = resolver.query(JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_RAWCONTACTS, new String[]{"contacts._id",
                "jalbetor_contact_itemid", "jalbetor_rawcontact_origin_item_id", "jalbetor_rawcontact_item_id"}, null, null, "raw_contacts._id");
        // The array is sized from the count, and each row goes in at its cursor position.
        String[][] rows = new String[c.getCount()][];
        while (c.moveToNext()) {
            rows[c.getPosition()] = new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
        }
        c.close();
        return rows;
    }

    @Test
    public void deviceContactGoesUpAndAnotherPhonesComesDown() throws Throwable {
        TestHost.setUp();
        // A random email makes a new backend user for every run.
        String email = UUID.randomUUID() + "@example.com";
        long userId = signIn(email);
        SyncLocalServiceTest.deviceContact(resolver, "Ann Smith", "+1 650 253 0000");
        SyncLocalServiceTest.syncLocal(context);
        runRequestedSync();

        String[][] rows = rawContacts();
        // Column 3 is the item id the backend gave Ann's upload.
        RawContact ann = backendItem(userId, Long.parseLong(rows[0][3]));
        assertEquals("Smith", ann.name.lastName);
        assertEquals("+1 650 253 0000", ann.phone.get(0).original);
        // The backend's group id for Ann matches the contact's jalbetor_contact_itemid.
        assertEquals(rows[0][1], String.valueOf(ann.groupId));
        // the progress broadcast ends with the finish that the banners wait for, and the first sync tells it
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("finish_sync", sent.get(sent.size() - 1).getStringExtra(Intent.EXTRA_TEXT));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(context.getString(R.string.notification_contacts_sync_title), shadowOf(notifications)
                .getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // Bob reaches the backend only from the other phone, so the next sync must download him.
        uploadFromAnotherPhone(email, userId, "Bob", "+34 600 000 001", null);
        runRequestedSync();
        // Ann and Bob, one raw contact each.
        assertEquals(2, rawContacts().length);
        Cursor c = resolver.query(JalbetorContract.JalbetorContacts.CONTENT_URI, new String[]{"jalbetor_contact_phone"},
                "jalbetor_contact_displayname LIKE ?", new String[]{"Bob%"}, null);
        assertTrue(c.moveToFirst());
        // The contact row keeps Bob's number as it was uploaded.
        assertEquals("+34 600 000 001", c.getString(0));
        c.close();
    }

    @Test
    public void mergeOfTwoContactsReachesTheBackend() throws Throwable {
        TestHost.setUp();
        long userId = signIn(UUID.randomUUID() + "@example.com");
        SyncLocalServiceTest.deviceContact(resolver, "Ann Smith", "+1 650 253 0000");
        SyncLocalServiceTest.deviceContact(resolver, "Ann at work", "+1 650 253 0001");
        SyncLocalServiceTest.syncLocal(context);
        runRequestedSync();

        // Row 0 is the first contact, whose link screen performs the merge; row 1 is the second
        // device contact.
        String[][] rows = rawContacts();
        // The raw contact to merge is named by origin name and origin item id.
        LinkActivity.ItemRawContact work = new LinkActivity.ItemRawContact();
        work.originName = "phone";
        work.originItemId = rows[1][2];
        // a tap on a suggestion of the first contact's link screen, which holds the sources since onCreate
        LinkActivity.oSources = SourcesCloudHelper.getInstance().getSourcesCloud();
        // Merges into the first contact's id and its group; the sync after it must carry the
        // change up.
        LinkActivity.merge(context, work, Long.parseLong(rows[0][0]), Long.parseLong(rows[0][1]));
        runRequestedSync();
        // On the backend, the second raw contact's item now carries the first contact's group id.
        assertEquals(rows[0][1], String.valueOf(backendItem(userId, Long.parseLong(rows[1][3])).groupId));
    }

    @Test
    public void mutualContactsAndActionsSurviveARoundTrip() throws Throwable {
        TestHost.setUp();
        String email = UUID.randomUUID() + "@example.com";
        long userId = signIn(email);
        SyncLocalServiceTest.syncLocal(context); // the first run requests the cloud sync
        Action action = new Action();
        action.title = "Book a table";
        action.url = "https://example.com/book";
        // Bob comes down with mutual contacts 3 and one action.
        uploadFromAnotherPhone(email, userId, "Bob", "+34 600 000 001", action);
        runRequestedSync();

        // an edit in the app marks the raw contact for upload, as DBManager does when a phone is pinned
        ContentValues dirty = new ContentValues();
        dirty.put("sync_status", 0);
        // With no selection, every raw contact is marked; Bob is the only one here.
        resolver.update(JalbetorContract.JalbetorRawContacts.CONTENT_URI, dirty, null, null);
        runRequestedSync();
        // Row 0 is Bob, since this user has no device contacts.
        RawContact bob = backendItem(userId, Long.parseLong(rawContacts()[0][3]));
        // Boxed, so the comparison is between Integer objects; the value must survive the download
        // and the re-upload.
        assertEquals(Integer.valueOf(3), bob.mutualContacts);
        assertEquals("https://example.com/book", bob.actions.get(0).url);
    }

    @Test
    public void devicePhotoIsUploadedOnceItsContactIsSynced() throws Throwable {
        TestHost.setUp();
        long userId = signIn(UUID.randomUUID() + "@example.com");
        ContentValues photo = new ContentValues();
        // The photo row belongs to Ann's raw contact, so the local sync picks it up with her.
        photo.put(Data.RAW_CONTACT_ID, SyncLocalServiceTest.deviceContact(resolver, "Ann Smith", "+1 650 253 0000"));
        photo.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        photo.put(Photo.PHOTO, new byte[]{1, 2, 3, 4});
        resolver.insert(Data.CONTENT_URI, photo);
        SyncLocalServiceTest.syncLocal(context);
        runRequestedSync();

        // The cloud sync starts SyncImageService instead of uploading the photo itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncImageService.class.getName(), started.getComponent().getClassName());
        // Run synchronously, so the backend and the image table are updated before the next lines
        // read them.
        Robolectric.buildIntentService(SyncImageService.class, started).handleIntent();
        Picture picture = backendItem(userId, Long.parseLong(rawContacts()[0][3])).picture.get(0);
        Cursor c = resolver.query(JalbetorContract.JalbetorImages.CONTENT_URI, new String[]{"jalbetor_images_cloud_url"},
                null, null, null);
        assertTrue(c.moveToFirst());
        // The local image row stores the backend picture's large URL.
        assertEquals(picture.largeUrl, c.getString(0));
        c.close();
    }

    @Test
    public void dailyIntegrityCheckDropsOrphanDataNotContacts() throws Throwable {
        TestHost.setUp();
        signIn(UUID.randomUUID() + "@example.com");
        SyncLocalServiceTest.deviceContact(resolver, "Ann Smith", "+1 650 253 0000");
        SyncLocalServiceTest.syncLocal(context);
        runRequestedSync();
        // a data row whose raw contact is gone, numbered like Ann's contact
        String ann = rawContacts()[0][0];
        ContentValues orphan = new ContentValues();
        // The orphan data row gets the same _id number as Ann's contact, so a check that removed
        // rows by that number would also hit the contact.
        orphan.put("_id", ann);
        orphan.put("jalbetor_data_contact_id", ann);
        // A raw contact id that no raw contact has, which makes the row an orphan.
        orphan.put("jalbetor_data_rawcontact_id", 9999);
        orphan.put("jalbetor_data_type_id", "note");
        resolver.insert(JalbetorContract.JalbetorDatas.CONTENT_URI, orphan);
        // Removing this key lets the next sync run the integrity check again.
        context.getSharedPreferences("jalbetor_sync_v2", Context.MODE_PRIVATE).edit().remove("last_integrity_db_v2").commit();
        runRequestedSync();
        // Ann's contact is still the first row, with the same id.
        assertEquals(ann, rawContacts()[0][0]);
        Cursor c = resolver.query(JalbetorContract.JalbetorDatas.CONTENT_URI, null, "jalbetor_data_rawcontact_id=9999", null, null);
        // The orphan row is gone.
        assertEquals(0, c.getCount());
        c.close();
    }
}
