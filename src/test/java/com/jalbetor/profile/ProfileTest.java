/*
 * Opens ProfileActivity on contacts set up in several ways and checks what it shows and does.
 * Contacts come from the device contacts through the app's sync, from records stored as if
 * downloaded, or from a bare phone number with no contact behind it. The tests cover the detail
 * widgets and the edit intent, marking a number as spam both in the directory and in the local
 * spam table, confirming a caller's name to raise its confidence, and addresses with their map
 * intent. They also cover education and work after a later sync drops some, and the show-more
 * dialog being closed when the activity is recreated. Waits go through ProfileTestData.await
 * because the profile loads asynchronously.
 */
package com.jalbetor.profile;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.TestHost;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.io.model.contact.contact.Address;
import com.jalbetor.io.model.contact.contact.Education;
import com.jalbetor.io.model.contact.contact.Email;
import com.jalbetor.io.model.contact.contact.Name;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.contact.contact.Work;
import com.jalbetor.io.model.profile.PDContact;
import com.jalbetor.profile.widget.entries.BaseEntryView;
import com.jalbetor.provider.JalbetorContract.JalbetorContacts;
import com.jalbetor.provider.JalbetorContract.JalbetorSpamNumbers;
import com.jalbetor.ui.widgets.JalbetorDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void contactShowsItsWidgetsAndIsMarkedAsSpam() throws Throwable {
        TestHost.setUp();
        TestHost.signIn("profile@example.com");
        // Adds a device contact from pairs of mime type and value (two phones, an email and an
        // organization) and returns its id.
        long phoneId = ProfileTestData.addPhoneContact("Bob Stone",
                CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+1 650 555 0101",
                CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+1 650 555 0102",
                CommonDataKinds.Email.CONTENT_ITEM_TYPE, "bob@stone.com",
                CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "Stone Inc");
        // The URI of the contact once the app's sync has copied it.
        Uri uri = ProfileTestData.syncedContactUri(phoneId);

        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        View details = activity.findViewById(R.id.details_container);
        // Waits for the last value to appear. The boolean is not asserted here; the check below
        // fails if it never shows.
        ProfileTestData.await(() -> ProfileTestData.texts(details).contains("bob@stone.com"));
        // texts() ends each text with a '|', as the address assertion further down shows.
        String shown = ProfileTestData.texts(details);
        // The numbers' format follows the country setting.
        String digits = shown.replaceAll("[^\\d|]", "");
        assertTrue(shown, digits.contains("6505550101|") && digits.contains("6505550102|")
                && shown.contains("bob@stone.com") && shown.contains("Stone Inc"));
        // Edit opens the phone's own contact, found by the lookup key that the sync rebuilt.
        assertTrue(ProfileTestData.await(() -> shadowOf(activity).getOptionsMenu() != null
                && shadowOf(activity).getOptionsMenu().findItem(R.id.menu_edit).isVisible()));
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // The edit intent targets the device contact by its id. Action and data are compared in
        // one string so a failure shows both.
        assertEquals(Intent.ACTION_EDIT + " content://com.android.contacts/contacts/" + phoneId, edit.getAction() + " " + edit.getData());

        // A number that is no contact, opened from the recent calls, is marked as spam from the menu.
        ProfileActivity unknown = Robolectric.buildActivity(ProfileActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("content://com.jalbetor/contacts/0")).putExtra("phoneNumber", "+16505550199")).setup().get();
        assertTrue(ProfileTestData.await(() -> shadowOf(unknown).getOptionsMenu() != null
                && shadowOf(unknown).getOptionsMenu().findItem(R.id.menu_mark_as_spam).isVisible()));
        shadowOf(unknown).clickMenuItem(R.id.menu_mark_as_spam);
        ((JalbetorDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
        // The mark reaches the global directory, where the number's first entry gets spam score 1.
        assertTrue(ProfileTestData.await(() -> {
            ArrayList<PDContact> found = JalbetorApplication.getInterface().getGlobalDirectoryByKey("+16505550199",
                    null, null, false).getData();
            return !found.isEmpty() && found.get(0).spamScore == 1;
        }));
        // It also adds one row to the local spam table, keyed by the normalized number.
        Cursor spam = unknown.getContentResolver().query(JalbetorSpamNumbers.CONTENT_URI, null,
                "jalbetor_spam_normalized_number=?", new String[]{"+16505550199"}, null);
        assertEquals(1, spam.getCount());
        spam.close();
    }

    @Test
    public void yesToTheCallersNameRaisesTheConfidenceTheProfileShows() throws Throwable {
        TestHost.setUp();
        // another user's phone holds the number under a name
        TestHost.signIn("caller@example.com");
        // A first user's phone contact names the number. A second user then signs in, so any name
        // that user sees comes from the other user's upload.
        RawContact carl = new RawContact();
        carl.originName = "phone";
        carl.originItemId = "7";
        carl.name = Name.parse("Carl Reed");
        Phone phone = new Phone();
        phone.original = "+16505550123";
        carl.phone = new ArrayList<>(Collections.singletonList(phone));
        ProfileTestData.upload(carl);
        TestHost.signIn("voter@example.com");

        // The from-call flag opens the profile as an incoming call does, which shows the
        // unverified-caller label and asks about the name.
        Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.jalbetor/contacts/0"))
                .putExtra("phoneNumber", "+16505550123").putExtra(ProfileFragment.INTENT_EXTRA_FROM_CALL, true);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, call).setup().get();
        String unverified = profile.getString(R.string.ugc_unverified_caller);
        assertTrue(ProfileTestData.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(ProfileTestData.texts(profile.getWindow().getDecorView()).contains(unverified));
        ((JalbetorDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
        // Answering yes raises the first origin's confidence to 2 in the directory.
        assertTrue(ProfileTestData.await(() -> JalbetorApplication.getInterface().getGlobalDirectoryByKey("+16505550123",
                null, null, false).getData().get(0).origins.get(0).confidence == 2));

        // This reuses the same intent with the flag turned off. The name shows, and the unverified
        // label no longer does.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class, call.putExtra(ProfileFragment.INTENT_EXTRA_FROM_CALL, false)).setup().get();
        assertTrue(ProfileTestData.await(() -> ProfileTestData.texts(again.getWindow().getDecorView()).contains("Carl Reed")));
        assertFalse(ProfileTestData.texts(again.getWindow().getDecorView()).contains(unverified));
    }

    @Test
    public void downloadedAddressShowsItsSecondLineAndZipOnce() throws Throwable {
        TestHost.setUp();
        TestHost.signIn("address@example.com");
        RawContact dan = new RawContact();
        // The same ids are reused with revision 2 below, which makes the second store an update of
        // this record.
        dan.itemId = dan.groupId = 8101;
        dan.revision = 1;
        dan.originName = "phone";
        dan.originItemId = "8";
        dan.name = Name.parse("Dan Roe");
        Address address = new Address();
        address.address1 = "1 Main St";
        address.address2 = "Suite 5";
        address.city = "Springfield";
        address.zip = "94105";
        dan.address = new ArrayList<>(Collections.singletonList(address));
        Uri uri = ProfileTestData.storeFromCloud(dan);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        View addresses = profile.findViewById(R.id.profile_section_address);
        assertTrue(ProfileTestData.await(() -> ProfileTestData.texts(addresses).contains("1 Main St")));
        // The address lines, city and zip are joined with ", " into one entry, and there is
        // exactly one entry.
        assertEquals("1 Main St, Suite 5, Springfield, 94105|", ProfileTestData.texts(addresses));
        // A later sync brings an email and announces it: the profile loads again and still shows the address once.
        dan.revision = 2;
        dan.email = new ArrayList<>(Collections.singletonList(new Email("dan@roe.com")));
        ProfileTestData.storeFromCloud(dan);
        // Notifying the contacts URI, as a sync would, makes the profile load again.
        profile.getContentResolver().notifyChange(JalbetorContacts.CONTENT_URI, null, false);
        View details = profile.findViewById(R.id.details_container);
        assertTrue(ProfileTestData.await(() -> ProfileTestData.texts(details).contains("dan@roe.com")));
        // Loading again must not add the address a second time.
        assertEquals("1 Main St, Suite 5, Springfield, 94105|", ProfileTestData.texts(addresses));
    }

    @Test
    public void tappingAnAddressWithAnAmpersandMapsTheWholeAddress() throws Throwable {
        TestHost.setUp();
        TestHost.signIn("map@example.com");
        RawContact eve = new RawContact();
        eve.itemId = eve.groupId = 8201;
        eve.revision = 1;
        eve.originName = "phone";
        eve.originItemId = "9";
        eve.name = Name.parse("Eve Roe");
        Address address = new Address();
        // The ampersand must survive into the map query instead of splitting it.
        address.address1 = "5 Oak & Pine St";
        eve.address = new ArrayList<>(Collections.singletonList(address));
        Uri uri = ProfileTestData.storeFromCloud(eve);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        View addresses = profile.findViewById(R.id.profile_section_address);
        assertTrue(ProfileTestData.await(() -> ProfileTestData.texts(addresses).contains("5 Oak & Pine St")));
        ArrayList<View> found = new ArrayList<>();
        addresses.findViewsWithText(found, "5 Oak & Pine St", View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row instanceof BaseEntryView)) row = (View) row.getParent();
        row.performClick();
        // Uri.encode escapes the ampersand as %26 and spaces as %20, so the whole address stays in
        // the q parameter.
        assertEquals("geo:0,0?q=loc:" + Uri.encode("5 Oak & Pine St"), shadowOf(profile).getNextStartedActivity().getDataString());
    }

    @Test
    public void educationAndWorkDroppedByASyncLeaveTheProfile() throws Throwable {
        TestHost.setUp();
        TestHost.signIn("school@example.com");
        RawContact eve = new RawContact();
        eve.itemId = eve.groupId = 8102;
        eve.revision = 1;
        eve.originName = "phone";
        eve.originItemId = "9";
        eve.name = Name.parse("Eve Lane");
        Education yale = new Education();
        yale.institution = "Yale";
        Education mit = new Education();
        mit.institution = "MIT";
        eve.education = new ArrayList<>(Arrays.asList(yale, mit));
        Work acme = new Work();
        acme.company = "Acme";
        Work initech = new Work();
        initech.company = "Initech";
        // Two of each kind, so that one of each can be dropped later.
        eve.work = new ArrayList<>(Arrays.asList(acme, initech));
        Uri uri = ProfileTestData.storeFromCloud(eve);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        View educations = profile.findViewById(R.id.profile_section_educations);
        View works = profile.findViewById(R.id.profile_section_works);
        assertTrue(ProfileTestData.await(() -> ProfileTestData.texts(educations).contains("Yale")
                && ProfileTestData.texts(works).contains("Initech")));
        // A later sync drops one of each: the profile loads again and shows only what is left.
        eve.revision = 2;
        // Revision 2 keeps one education and one work.
        eve.education = new ArrayList<>(Collections.singletonList(mit));
        eve.work = new ArrayList<>(Collections.singletonList(acme));
        ProfileTestData.storeFromCloud(eve);
        profile.getContentResolver().notifyChange(JalbetorContacts.CONTENT_URI, null, false);
        // The dropped entries must disappear after the reload, and the kept ones must still show.
        assertTrue(ProfileTestData.await(() -> !ProfileTestData.texts(educations).contains("Yale")
                && !ProfileTestData.texts(works).contains("Initech")));
        assertTrue(ProfileTestData.texts(educations).contains("MIT") && ProfileTestData.texts(works).contains("Acme"));
    }
    @Test
    public void theShowMoreDialogShownWhenTheScreenRotatesIsClosed() throws Throwable {
        TestHost.setUp();
        TestHost.signIn("more@example.com");
        RawContact eve = new RawContact();
        eve.itemId = eve.groupId = 8301;
        eve.revision = 1;
        eve.originName = "phone";
        eve.originItemId = "9";
        eve.name = Name.parse("Eve Hart");
        // With three works the section hides one, so its action reads show more with a count of 1.
        eve.work = new ArrayList<>();
        for (String company : new String[]{"Acme", "Initech", "Globex"}) {
            Work work = new Work();
            work.company = company;
            eve.work.add(work);
        }
        Uri uri = ProfileTestData.storeFromCloud(eve);

        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        ProfileActivity profile = controller.get();
        View works = profile.findViewById(R.id.profile_section_works);
        // The label is built as the section builds it: the format with count 1 and the singular
        // plural, upper-cased as displayed.
        String more = String.format(profile.getString(R.string.profile_show_more), 1, profile.getResources().getQuantityString(R.plurals.work, 1)).toUpperCase();
        assertTrue(ProfileTestData.await(() -> ProfileTestData.texts(works).contains(more)));
        ArrayList<View> found = new ArrayList<>();
        works.findViewsWithText(found, more, View.FIND_VIEWS_WITH_TEXT);
        View action = found.get(0);
        while (!action.isClickable()) action = (View) action.getParent();
        action.performClick();
        assertTrue(ProfileTestData.await(() -> profile.getSupportFragmentManager().findFragmentByTag("dialog") != null));
        // Rebuilding the activity with saved state must not bring the show-more dialog back.
        controller.recreate();
        assertTrue(ProfileTestData.await(() -> controller.get().getSupportFragmentManager().findFragmentByTag("dialog") == null));
    }
}
