/*
 * Copies device contacts into the app's database through the local sync and reads the app's tables
 * back. deviceContact and syncLocal are public static because the cloud sync tests build on them.
 * The one test adds two contacts and syncs, then checks names, last-name keypad digits and
 * normalized numbers. It then edits Bob's number and syncs, then deletes Bob and syncs, checking
 * after each step.
 */
package com.jalbetor.service;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.jalbetor.TestHost;
import com.jalbetor.provider.JalbetorContract.JalbetorDatas;
import com.jalbetor.provider.JalbetorContract.JalbetorPhoneLookup;
import com.jalbetor.util.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device's contacts copied into the app's database by the local sync, edits and deletions included. */
@RunWith(RobolectricTestRunner.class)
public class SyncLocalServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /** A contact of the device's own book (no account), as the contacts app saves it. */
    public static long deviceContact(ContentResolver resolver, String name, String... numbers) {
        ContentValues values = new ContentValues();
        // A null account type makes the raw contact belong to no account.
        values.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
        long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values));
        data(resolver, raw, StructuredName.CONTENT_ITEM_TYPE, name);
        for (String number : numbers) {
            data(resolver, raw, Phone.CONTENT_ITEM_TYPE, number);
        }
        return raw;
    }

    /**
     * Only DATA1 is set, with no type columns, so the sync must cope with rows the contacts app
     * could leave that bare.
     */
    private static void data(ContentResolver resolver, long raw, String mimetype, String data1) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        values.put(ContactsContract.Data.DATA1, data1);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /** One run of the service, as a start by ContactsObserver or BaseActivity delivers it. */
    public static void syncLocal(Context context) {
        // handleIntent calls onHandleIntent on the calling thread, so the sync has finished when
        // this returns.
        Robolectric.buildIntentService(SyncLocalService.class, new Intent(context, SyncLocalService.class)).handleIntent();
    }

    /**
     * Answers one column's values joined by commas, ordered by that same column, or "" for no
     * rows.
     */
    private String column(Uri uri, String column, String selection, String... args) {
        StringBuilder values = new StringBuilder();
        Cursor c = resolver.query(uri, new String[]{column}, selection, args, column);
        while (c.moveToNext()) {
            values.append(values.length() > 0 ? "," : "").append(c.getString(0));
        }
        c.close();
        return values.toString();
    }

    @Test
    public void deviceContactsTheirEditsAndDeletionsReachTheAppDatabase() throws Exception {
        TestHost.setUp();
        // Ann gets one number with a country code and one without, so both normalized forms show
        // up below.
        deviceContact(resolver, "Ann Smith", "+1 650 253 0000", "(650) 555-0101");
        long bob = deviceContact(resolver, "Bob Jones", "+34 600 000 001");
        syncLocal(context);

        // The name rows' display names, one for each contact.
        assertEquals("Ann Smith,Bob Jones", column(JalbetorDatas.CONTENT_URI, DataType.Name.DISPLAY_NAME,
                "jalbetor_data_type_id=?", "name"));
        // the last names' T9 digits, which the keypad search matches
        assertEquals("56637,76484", column(JalbetorDatas.CONTENT_URI, DataType.Name.KEYPAD_LASTNAME,
                "jalbetor_data_type_id=?", "name"));
        // The ten-digit 6505550101 comes before 16502530000, so the rows are ordered by numeric
        // value; "(650) 555-0101" keeps no country code, while the "+1" and "+34" numbers keep
        // theirs.
        assertEquals("6505550101,16502530000,34600000001", column(JalbetorPhoneLookup.CONTENT_URI,
                "jalbetor_phone_lookup_normalized_number", null));
        // Both of Ann's numbers contain 650 and Bob's does not, so one distinct contact owns every
        // match.
        assertEquals("1", column(JalbetorPhoneLookup.CONTENT_URI, "COUNT(DISTINCT jalbetor_phone_lookup_contact_id)",
                "jalbetor_phone_lookup_normalized_number LIKE ?", "%650%"));

        ContentValues edit = new ContentValues();
        edit.put(Phone.NUMBER, "+34 600 000 002");
        // Matching Bob's raw contact and the phone mimetype rewrites his only phone row.
        resolver.update(ContactsContract.Data.CONTENT_URI, edit, ContactsContract.Data.RAW_CONTACT_ID + "=? AND "
                + ContactsContract.Data.MIMETYPE + "=?", new String[]{String.valueOf(bob), Phone.CONTENT_ITEM_TYPE});
        syncLocal(context);

        assertEquals("6505550101,16502530000,34600000002", column(JalbetorPhoneLookup.CONTENT_URI,
                "jalbetor_phone_lookup_normalized_number", null));
        // Only Bob's original starts with +34, and it holds the new number as typed.
        assertEquals("+34 600 000 002", column(JalbetorDatas.CONTENT_URI, DataType.Phone.ORIGINAL,
                "jalbetor_data_type_id=? AND " + DataType.Phone.ORIGINAL + " LIKE ?", "phone", "+34%"));

        // a contact deleted on the device leaves the keypad search (both names' T9 start with 2)
        resolver.delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, bob), null, null);
        syncLocal(context);
        // With Bob gone, only Ann's two phones remain; '(' sorts before '+', which sets their
        // order.
        assertEquals("(650) 555-0101,+1 650 253 0000", column(JalbetorPhoneLookup.buildPhoneT9Uri("2"),
                DataType.Phone.ORIGINAL, null));
    }
}
