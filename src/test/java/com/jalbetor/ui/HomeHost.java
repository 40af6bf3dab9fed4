/*
 * Helpers for the home-screen tests. start signs in a fresh user and opens HomeActivity on a
 * chosen tab, and the others seed data: calls in the phone's call log, or contacts written
 * straight into the app's tables. The shown tests call start first, seed rows afterwards and poll
 * with waitFor, because loaders and services answer off the test thread. contact writes five
 * linked rows (contact, raw contact, name data, phone data, phone lookup), passing each generated
 * id into the rows that follow.
 */
package com.jalbetor.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalbetor.TestHost;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.service.RecentCallsService;
import com.jalbetor.service.TextMessageService;
import com.jalbetor.util.KeypadConverterHelper;
import com.jalbetor.util.PhoneUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's tests: a user signed in as the login code does, contacts stored as the local sync stores them. */
final class HomeHost {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private HomeHost() {
    }

    /**
     * Signs in before the activity is built. Robolectric's setup() drives the activity through
     * create, start and resume, so the returned activity is already showing.
     */
    static HomeActivity start(int tab) throws Throwable {
        signIn();
        return open(tab).get();
    }

    static void signIn() throws Throwable {
        TestHost.setUp();
        // A random address gives every test its own fresh account.
        TestHost.signIn(UUID.randomUUID() + "@example.com");
    }

    static ActivityController<HomeActivity> open(int tab) {
        // The "Selected_tab" extra picks the opening tab. The shown tests pass 0 for the keypad
        // and search, and 2 for recent calls.
        return Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HomeActivity.class).putExtra("Selected_tab", tab)).setup();
    }

    /** Runs the main looper until the condition holds (loaders and services answer on other threads). */
    static void waitFor(TestHost.Check condition) throws Throwable {
        // The condition is checked once more after until gives up, so a condition that turned true
        // right at the end still passes.
        assertTrue("timed out", TestHost.until(1000, 20, condition) || condition.holds());
    }

    /** Runs the copies of the phone's call log and messages that the app has started so far. */
    static void runLogServices() {
        // getNextStartedService pops one started intent per call and returns null once the queue
        // is empty, so the loop drains it; intents for any other service are popped and dropped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(RecentCallsService.class.getName())) {
                // handleIntent runs the service's work on the test thread, so its rows exist as
                // soon as this returns.
                Robolectric.buildIntentService(RecentCallsService.class, i).handleIntent();
            } else if (i.getComponent().getClassName().equals(TextMessageService.class.getName())) {
                Robolectric.buildIntentService(TextMessageService.class, i).handleIntent();
            }
        }
    }

    /** A call in the phone's own call log. */
    static void deviceCall(String number, long date, int type) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, 60);
        v.put(CallLog.Calls.TYPE, type);
        // Goes through the call log provider, the same place the app's RecentCallsService copy
        // reads from.
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    static int count(Uri uri) {
        // Queries with no projection, selection or sort, so the count covers every row at the uri;
        // the cursor is closed before returning.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Clicks the view that shows the text in the dialog shown last. */
    static void press(String text) {
        // Searches the whole window of the latest dialog, not only its button bar, so list items
        // and custom buttons match too.
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // performClick returns false when the view has no click listener, so the assertion fails
        // both when no view shows the text and when the view found does nothing.
        assertTrue(text, button != null && button.performClick());
    }

    private static View find(View v, String text) {
        // Compares case-insensitively and returns the first match in depth-first order, the parent
        // before its children.
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof test sits in the loop condition, so a plain view that did not match skips
        // the loop and returns null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Stores a contact with one phone the way SyncLocalService does; returns its id. */
    static long contact(String first, String last, String number, int favorite) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        ContentResolver r = c.getContentResolver();
        KeypadConverterHelper k = KeypadConverterHelper.getInstance();
        ContentValues v = new ContentValues();
        v.put("jalbetor_contact_displayname", first + " " + last);
        v.put("jalbetor_contact_has_phone", 1);
        v.put("jalbetor_contact_phone", number);
        v.put("jalbetor_contact_is_favorite", favorite);
        // The contact's generated id is taken from the returned uri and links the raw contact,
        // data and lookup rows to it.
        long id = ContentUris.parseId(r.insert(JalbetorContract.JalbetorContacts.CONTENT_URI, v));
        v.clear();
        v.put("jalbetor_contact_id", id);
        long raw = ContentUris.parseId(r.insert(JalbetorContract.JalbetorRawContacts.CONTENT_URI, v));
        v.clear();
        v.put("jalbetor_data_contact_id", id);
        v.put("jalbetor_data_rawcontact_id", raw);
        // The name row keeps the full, first and last names in data1 to data3, accent-stripped
        // copies in data7 and data8, and keypad digits in data9 and data10; "Ann" becomes 266 on
        // the standard keypad, which the keypad test types.
        v.put("jalbetor_data_type_id", "name");
        v.put("data1", first + " " + last);
        v.put("data2", first);
        v.put("data3", last);
        v.put("data7", k.stripAccents(first));
        v.put("data8", k.stripAccents(last));
        v.put("data9", k.convertToKeypadNumber(c, first));
        v.put("data10", k.convertToKeypadNumber(c, last));
        r.insert(JalbetorContract.JalbetorDatas.CONTENT_URI, v);
        // Parsed with US as the default region; "+16502530000" gives country code 1 and national
        // number 6502530000. A number that cannot be parsed throws, which the throws clause passes
        // on.
        Phonenumber.PhoneNumber p = PhoneNumberUtil.getInstance().parse(number, "US");
        v.clear();
        v.put("jalbetor_data_contact_id", id);
        v.put("jalbetor_data_rawcontact_id", raw);
        v.put("jalbetor_data_type_id", "phone");
        v.put("data2", number);
        v.put("data3", p.getNationalNumber());
        v.put("data4", p.getCountryCode());
        v.put("data5", "2");
        long data = ContentUris.parseId(r.insert(JalbetorContract.JalbetorDatas.CONTENT_URI, v));
        v.clear();
        v.put("jalbetor_phone_lookup_data_id", data);
        v.put("jalbetor_phone_lookup_contact_id", id);
        v.put("jalbetor_phone_lookup_raw_contact_id", raw);
        v.put("jalbetor_phone_lookup_min_match", String.valueOf(PhoneUtils.normalized(c, number).hashCode()));
        // normalizeDigitsOnly drops everything but digits, so "+1 650 555 0101" is stored as
        // 16505550101.
        v.put("jalbetor_phone_lookup_normalized_number", PhoneNumberUtil.normalizeDigitsOnly(number));
        r.insert(JalbetorContract.JalbetorPhoneLookup.CONTENT_URI, v);
        return id;
    }
}
