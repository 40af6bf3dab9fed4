/*
 * Tests linking two phone contacts from a profile and then unlinking them. It checks both which
 * app contact each local contact maps to and the merge rows queued for the backend item. The
 * profile's link menu starts LinkActivity for a result, and the test builds that activity itself
 * from the started intent. Link rows are found by their visible name once the candidates have
 * loaded.
 */
package com.jalbetor.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.TestHost;
import com.jalbetor.profile.ProfileActivity;
import com.jalbetor.profile.ProfileTestData;
import com.jalbetor.provider.JalbetorContract.JalbetorMergeOperations;
import com.jalbetor.provider.JalbetorContract.JalbetorRawContacts;
import com.jalbetor.ui.widgets.JalbetorDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    @Test
    public void linkingWritesMergeRowsAndUnlinkingRestoresTheContacts() throws Throwable {
        TestHost.setUp();
        TestHost.signIn("link@example.com");
        long danId = ProfileTestData.addPhoneContact("Dan Reed", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+1 650 555 0111");
        // A near-identical name with a different number, so it should be offered as a link
        // candidate for Dan Reed.
        long otherId = ProfileTestData.addPhoneContact("Dan Reeds", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+1 650 555 0112");
        Uri dan = ProfileTestData.syncedContactUri(danId);
        // The cloud sync gives each uploaded raw contact its backend item id.
        uploaded(danId, 7001);
        uploaded(otherId, 7002);

        // The profile is opened on the app's synced contact uri for the first local contact.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(Intent.ACTION_VIEW, dan)).setup().get();
        // The options menu and its link item only exist once the profile has loaded, so the test
        // waits for both.
        assertTrue(ProfileTestData.await(() -> shadowOf(profile).getOptionsMenu() != null
                && shadowOf(profile).getOptionsMenu().findItem(R.id.menu_link) != null));
        shadowOf(profile).clickMenuItem(R.id.menu_link);
        // Robolectric records the startActivityForResult call without launching anything, so the
        // recorded intent is used to build LinkActivity.
        Intent linkIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        LinkActivity link = Robolectric.buildActivity(LinkActivity.class, linkIntent).setup().get();
        ListView list = (ListView) link.findViewById(R.id.link_entries_list);

        assertTrue(ProfileTestData.await(() -> row(list, "Dan Reeds") != null));
        row(list, "Dan Reeds").findViewById(R.id.link_profile_button).performClick();
        // After linking, Dan's uri and the other local contact resolve to the same app contact id.
        assertEquals(contactOf(otherId), contactId(dan));
        // Exactly one merge row for item 7002 carries sync status 4 after the link.
        assertEquals(1, merges(4, 7002));

        assertTrue(ProfileTestData.await(() -> row(list, "Dan Reeds") != null));
        // Pressing the same row again on a linked contact brings up a confirmation dialog, and its
        // OK button unlinks.
        row(list, "Dan Reeds").findViewById(R.id.link_profile_button).performClick();
        ((JalbetorDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_button_ok).performClick();
        assertTrue(contactOf(otherId) != contactId(dan));
        // Unlinking adds one merge row for 7002 with status 5, and the two contacts map to
        // different ids again.
        assertEquals(1, merges(5, 7002));
    }

    private static View row(ListView list, String name) {
        // Rows exist only after populateItems lays them out, so this runs on every poll.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.link_contact_name);
            // contentEquals compares with the CharSequence the TextView holds, spans included,
            // without building a String first.
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Writes the backend item id and a sync status onto every raw contact row whose local id
     * matches, as the cloud sync does after an upload.
     */
    private static void uploaded(long localId, long itemId) {
        ContentValues values = new ContentValues();
        values.put("jalbetor_rawcontact_item_id", itemId);
        values.put("sync_status", 2);
        RuntimeEnvironment.getApplication().getContentResolver().update(JalbetorRawContacts.CONTENT_URI, values,
                "jalbetor_rawcontact_local_id=?", new String[]{String.valueOf(localId)});
    }

    private static long contactId(Uri uri) {
        // The app contact id is the last path segment of a contact uri.
        return Long.parseLong(uri.getLastPathSegment());
    }

    private static long contactOf(long localId) {
        return contactId(ProfileTestData.contactUri(localId));
    }

    private static int merges(int status, long itemId) {
        // Counts merge rows that match both the sync status and the backend item id.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(JalbetorMergeOperations.CONTENT_URI, null,
                "sync_status=? AND jalbetor_merge_operations_itemid=?", new String[]{String.valueOf(status), String.valueOf(itemId)}, null);
        int count = c.getCount();
        c.close();
        return count;
    }
}
