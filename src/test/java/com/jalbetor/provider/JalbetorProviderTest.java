/*
 * Tests the app's content provider through the resolver in two independent tests. The first writes
 * a contact in one batch whose operations refer to each other by index, then reads it back by
 * phone number, by keypad digits and by name search. The second stores a spam number and asks
 * SpamLoader about it before and after deleting it. insertContact answers the new contact's id,
 * parsed from the URI of the batch's first result.
 */
package com.jalbetor.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalbetor.data.DataApi;
import com.jalbetor.data.queries.JalbetorQueries;
import com.jalbetor.profile.loader.SpamLoader;
import com.jalbetor.provider.JalbetorContract.JalbetorContacts;
import com.jalbetor.provider.JalbetorContract.JalbetorDatas;
import com.jalbetor.provider.JalbetorContract.JalbetorPhoneLookup;
import com.jalbetor.provider.JalbetorContract.JalbetorRawContacts;
import com.jalbetor.provider.JalbetorContract.JalbetorSpamNumbers;
import com.jalbetor.util.DataType;
import com.jalbetor.util.PhoneUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The app's database through its provider (authority com.jalbetor, registered from the manifest),
 * written the way the local sync writes it and read the way the screens read it.
 */
@RunWith(RobolectricTestRunner.class)
public class JalbetorProviderTest {

    /**
     * JUnit builds a new instance for each test, so these fields are read again for every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /** A contact with two raw contacts (two name rows) and one phone, in one batch. */
    private long insertContact() throws Exception {
        // Back references name an operation by its place in this list; index 0 is the contact
        // insert, so every back reference to 0 writes the new contact's id.
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(JalbetorContacts.CONTENT_URI)
                .withValue("jalbetor_contact_displayname", "Ann Smith")
                .withValue("jalbetor_contact_has_phone", 1).build());
        for (int raw = 1; raw <= 2; raw++) {
            // Taken before the add, this is where the raw contact insert will land, so this pass's
            // name row links to it: pass one puts the raw contact at 1 and its name at 2, pass two
            // puts them at 3 and 4.
            int rawIndex = batch.size();
            batch.add(ContentProviderOperation.newInsert(JalbetorRawContacts.CONTENT_URI)
                    .withValueBackReference("jalbetor_contact_id", 0)
                    .withValue("jalbetor_rawcontact_origin_name", raw == 1 ? "phone" : "google").build());
            batch.add(ContentProviderOperation.newInsert(JalbetorDatas.CONTENT_URI)
                    .withValueBackReference("jalbetor_data_contact_id", 0)
                    .withValueBackReference("jalbetor_data_rawcontact_id", rawIndex)
                    .withValue("jalbetor_data_type_id", "name")
                    .withValue(DataType.Name.DISPLAY_NAME, "Ann Smith")
                    .withValue(DataType.Name.LAST_NAME, "Smith")
                    .withValue(DataType.Name.NORMALICED_NAME, "ANN SMITH")
                    .withValue(DataType.Name.NORMALICED_LASTNAME, "SMITH")
                    .withValue(DataType.Name.KEYPAD_NAME, "2667648")
                    .withValue(DataType.Name.KEYPAD_LASTNAME, "76484").build());
        }
        // Only one phone row, tied to index 1, the raw contact whose origin is "phone"; it sits at
        // index 5.
        batch.add(ContentProviderOperation.newInsert(JalbetorDatas.CONTENT_URI)
                .withValueBackReference("jalbetor_data_contact_id", 0)
                .withValueBackReference("jalbetor_data_rawcontact_id", 1)
                .withValue("jalbetor_data_type_id", "phone")
                .withValue(DataType.Phone.ORIGINAL, "(650) 253-0000")
                .withValue(DataType.Phone.NORMALIZED, "6502530000")
                .withValue(DataType.Phone.COUNTRY_CODE, "1").build());
        // batch.size() - 1 is taken before this add, so it is 5, the phone row; min_match holds
        // the hashCode of the normalized number, the same formula the lookup query below uses.
        batch.add(ContentProviderOperation.newInsert(JalbetorPhoneLookup.CONTENT_URI)
                .withValueBackReference("jalbetor_phone_lookup_data_id", batch.size() - 1)
                .withValueBackReference("jalbetor_phone_lookup_contact_id", 0)
                .withValueBackReference("jalbetor_phone_lookup_raw_contact_id", 1)
                .withValue("jalbetor_phone_lookup_min_match",
                        String.valueOf(PhoneUtils.normalized(context, "(650) 253-0000").hashCode()))
                .withValue("jalbetor_phone_lookup_normalized_number", "6502530000").build());
        // Results come back in operation order, so result 0 carries the contact's URI, and
        // getContactId takes the id from it as a string.
        return Long.parseLong(JalbetorContacts.getContactId(
                resolver.applyBatch(JalbetorContract.CONTENT_AUTHORITY, batch)[0].uri));
    }

    @Test
    public void contactIsFoundByNumberKeypadAndName() throws Exception {
        long contactId = insertContact();

        // by number, written in another form, as the caller-id lookup does
        Cursor byNumber = resolver.query(JalbetorContacts.CONTENT_URI_WITH_LOOKUP,
                new String[]{"contacts._id", "jalbetor_contact_displayname"},
                "jalbetor_phone_lookup_min_match =? AND jalbetor_contact_deleted =?",
                new String[]{String.valueOf(PhoneUtils.normalized(context, "+1 650-253-0000").hashCode()), "0"}, null);
        // The number match works only if PhoneUtils.normalized gives the same string for "+1
        // 650-253-0000" as for "(650) 253-0000", since only their hashCodes are compared.
        assertTrue(byNumber.moveToFirst());
        // Exactly one row, although the contact has two raw contacts.
        assertEquals(1, byNumber.getCount());
        assertEquals(contactId, byNumber.getLong(0));
        assertEquals("Ann Smith", byNumber.getString(1));
        byNumber.close();

        // keypad digits of the first name or of the last name give the phone row once
        for (String digits : new String[]{"266", "7648"}) {
            Cursor t9 = resolver.query(JalbetorPhoneLookup.buildPhoneT9Uri(digits),
                    JalbetorQueries.T9SearchContacts.PROJECTION, null, null, JalbetorQueries.T9SearchContacts.SORT_BY_NAME);
            // The digits are the failure message, so a failure names the input; two name rows but
            // one phone row, so one row per phone is expected.
            assertEquals(digits, 1, t9.getCount());
            t9.moveToFirst();
            assertEquals(contactId, t9.getLong(0));
            // Column 2 of the T9 projection is the phone number as it was written, not the
            // normalized digits.
            assertEquals("(650) 253-0000", t9.getString(2));
            t9.close();
        }
        // Digits that start neither keypad name give an empty cursor, not null.
        Cursor none = resolver.query(JalbetorPhoneLookup.buildPhoneT9Uri("99"),
                JalbetorQueries.T9SearchContacts.PROJECTION, null, null, null);
        assertEquals(0, none.getCount());
        none.close();

        // the contact search closes the selection early to group by contact: one row, not two
        assertEquals(1, new DataApi(context).loadContactsBySearchString("smi").getObjectCursor().getCount());
    }

    @Test
    public void spamNumberIsFoundUntilDeleted() {
        // Stored in the form PhoneUtils.normalized gives, which is the form the loader calls below
        // are given.
        String number = PhoneUtils.normalized(context, "(650) 253-0000");
        ContentValues values = new ContentValues();
        values.put("jalbetor_spam_normalized_number", number);
        resolver.insert(JalbetorSpamNumbers.CONTENT_URI, values);

        // The loader takes its numbers as one string; the stored number, quoted, plus an unstored
        // one is enough for true.
        assertTrue(new SpamLoader(context, "'" + number + "', 15551234567").loadInBackground());
        // An unstored number alone gives false.
        assertFalse(new SpamLoader(context, "15551234567").loadInBackground());

        // The URI built from the number selects exactly the one stored row, so the delete count is
        // 1.
        assertEquals(1, resolver.delete(JalbetorSpamNumbers.buildSpamNumberUri(number), null, null));
        // After the delete, even the exact stored number gives false.
        assertFalse(new SpamLoader(context, number).loadInBackground());
    }
}
