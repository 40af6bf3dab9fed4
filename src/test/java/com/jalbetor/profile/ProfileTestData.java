package com.jalbetor.profile;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbetor.TestHost;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.model.Skeleton;
import com.jalbetor.io.model.Upload;
import com.jalbetor.io.model.Uploads;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.provider.JalbetorContract.JalbetorRawContacts;
import com.jalbetor.service.SyncLocalService;
import com.jalbetor.sync.ManagerCloudHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * What the profile tests start from (the user signed in by TestHost.signIn): the user's
 * services connected, and contacts in the app's database as the local and the cloud syncs write them.
 */
public final class ProfileTestData {

    private ProfileTestData() {
    }

    /** Runs the main looper until the condition holds, while loaders and calls work on their threads. */
    public static boolean await(TestHost.Check condition) throws Throwable {
        return TestHost.until(200, 50, condition);
    }

    /** Connects a service to the signed-in user the way the app's service screens do. */
    public static void connect(String service) throws Throwable {
        connect(service, service + "-user");
    }

    /** The same under the given account of the service, which the backend links to one user only. */
    public static void connect(String service, String account) throws Throwable {
        Skeleton skeleton = JalbetorCentral.getInstance().getData();
        skeleton.user = JalbetorApplication.getInterface().addGeneralService(skeleton.user.userId, null, service,
                account, "Ann", null, "token", null, "contact", "true").getData();
        JalbetorCentral.getInstance().setData(skeleton);
    }

    /** Stores a raw contact that came from the backend the way the cloud sync does; answers its contact URI. */
    public static Uri storeFromCloud(RawContact item) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        new ManagerCloudHelper(context).executeRevisionResponseContact(batch, item,
                JalbetorCentral.getInstance().getMySourceId(), false, true, false, null);
        context.getContentResolver().applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch);
        Cursor c = context.getContentResolver().query(JalbetorRawContacts.CONTENT_URI, new String[]{"jalbetor_contact_id"},
                "jalbetor_rawcontact_item_id=?", new String[]{String.valueOf(item.itemId)}, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return Uri.parse("content://com.jalbetor/contacts/" + id);
    }

    /** Uploads a raw contact of the user's account as the cloud sync does; answers the stored item. */
    public static RawContact upload(RawContact item) throws Throwable {
        Uploads uploads = new Uploads();
        uploads.uploads = new ArrayList<>();
        Upload upload = new Upload();
        upload.item = item;
        upload.sourceItemId = item.originItemId;
        uploads.uploads.add(upload);
        return JalbetorApplication.getInterface().uploadContacts(JalbetorCentral.getInstance().getCurrentUser().userId,
                uploads).getData().get(0).item;
    }

    /** A phone contact: a name, then pairs of mimetype and value (organization: the company). */
    public static long addPhoneContact(String name, String... rows) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues account = new ContentValues();
        account.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.google");
        long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, account));
        insertData(resolver, raw, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name);
        for (int i = 0; i < rows.length; i += 2) {
            insertData(resolver, raw, rows[i], rows[i + 1]);
        }
        return raw;
    }

    private static void insertData(ContentResolver resolver, long raw, String mimeType, String value) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        values.put(ContactsContract.Data.MIMETYPE, mimeType);
        values.put("data1", value);
        if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
            values.put("data2", value.split(" ")[0]);
            values.put("data3", value.substring(value.indexOf(' ') + 1));
        } else {
            values.put("data2", CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType) ? CommonDataKinds.Phone.TYPE_MOBILE : 1);
        }
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /** Runs the local sync; answers the app's contact URI of the phone contact. */
    public static Uri syncedContactUri(long phoneContactId) {
        Robolectric.buildIntentService(SyncLocalService.class, new Intent()).create().handleIntent();
        return contactUri(phoneContactId);
    }

    /** The app's contact URI that the synced phone contact stands under. */
    public static Uri contactUri(long phoneContactId) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(JalbetorRawContacts.CONTENT_URI,
                new String[]{"jalbetor_contact_id"}, "jalbetor_rawcontact_local_id=?", new String[]{String.valueOf(phoneContactId)}, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return Uri.parse("content://com.jalbetor/contacts/" + id);
    }

    /** The texts of the visible text views under v, each followed by '|'. */
    public static String texts(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
