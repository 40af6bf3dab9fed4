/*
 * Tests the email tab of the invite screen from end to end. Contacts go into the phone's contacts
 * provider, SyncLocalService copies them into the app, and the test then drives the list and reads
 * what the test backend stored for the user. The sync runs before the activity is built, and the
 * check for three rows depends on that order.
 */
package com.jalbetor.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.TestHost;
import com.jalbetor.backend.BackendServer;
import com.jalbetor.service.SyncLocalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    /** A contact of the phone with a name, a mobile number and an email. */
    private static void deviceContact(String name, String phone, String email) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues account = new ContentValues();
        account.put(RawContacts.ACCOUNT_TYPE, "com.google");
        // The new raw contact's id is the last path segment of the uri the insert returns; the
        // name, phone and email rows all point at it.
        long raw = Long.parseLong(resolver.insert(RawContacts.CONTENT_URI, account).getLastPathSegment());
        // Each pair is a mimetype and the value that goes in DATA1, giving one data row per kind.
        String[][] rows = {{StructuredName.CONTENT_ITEM_TYPE, name}, {Phone.CONTENT_ITEM_TYPE, phone}, {Email.CONTENT_ITEM_TYPE, email}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, raw);
            values.put(Data.MIMETYPE, row[0]);
            values.put(Data.DATA1, row[1]);
            values.put(Data.DATA2, Phone.TYPE_MOBILE);
            resolver.insert(Data.CONTENT_URI, values);
        }
    }

    @Test
    public void inviteTwoContactsByEmailButNotAnEmptySelection() throws Throwable {
        // setUp returns the test backend; kept(userId, "invite") later lists the invites stored
        // for this user.
        BackendServer backend = TestHost.setUp();
        long userId = SignUpServicesTest.signInWithTwitter("ann.seven@example.com");
        deviceContact("Bob Stone", "+1 650 555 0101", "bob.stone@example.org");
        deviceContact("Carl Dunn", "+1 650 555 0102", "carl.dunn@example.org");
        deviceContact("Dana Fox", "+1 650 555 0103", "dana.fox@example.org");
        // create() comes before handleIntent so the service is set up when it runs the sync on the
        // test thread.
        Robolectric.buildIntentService(SyncLocalService.class, new Intent()).create().handleIntent();

        InviteFriendsActivity activity = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        // Robolectric's TabHost opens no tab by itself: tap the email tab
        ((TabHost) activity.findViewById(R.id.invites_tabhost)).setCurrentTabByTag("Email");
        // A condition that never holds makes until run its whole budget, which only gives the
        // tab's list time to load.
        TestHost.until(20, 10, () -> false);
        ListFragment email = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("Email");
        ListView list = email.getListView();
        // One row per device contact, since each of the three has exactly one email.
        assertEquals(3, list.getAdapter().getCount());

        // every contact comes marked; the section header unmarks them all, and an empty selection sends nothing
        list.getChildAt(0).findViewById(R.id.invite_friends_section).performClick();
        // With nothing marked, send must neither store an invite nor start another activity, as
        // the next two assertions check.
        email.getView().findViewById(R.id.invite_friends_send).performClick();
        TestHost.until(20, 10, () -> false);
        assertTrue(backend.kept(userId, "invite").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // mark two contacts and send
        Set<Object> marked = new HashSet<>();
        // Rows 0 and 1 are marked. The text each row shows is recorded, because it is what the
        // backend must receive as the recipient.
        for (int i = 0; i < 2; i++) {
            list.getChildAt(i).findViewById(R.id.item_layout).performClick();
            marked.add(((TextView) list.getChildAt(i).findViewById(R.id.invite_friends_contact_number)).getText().toString());
        }
        email.getView().findViewById(R.id.invite_friends_send).performClick();
        // Polls until a toast appears, which is taken as the sign that sending finished.
        TestHost.until(2000, 10, () -> ShadowToast.getLatestToast() != null);
        assertEquals("Invites sent", ShadowToast.getTextOfLatestToast());
        Set<Object> invited = new HashSet<>();
        for (Map<String, Object> invite : backend.kept(userId, "invite")) invited.add(invite.get("recipient"));
        // Comparing sets ignores order, and the size check shows the two rows gave two different
        // recipients.
        assertEquals(marked, invited);
        assertEquals(2, invited.size());
    }

}
