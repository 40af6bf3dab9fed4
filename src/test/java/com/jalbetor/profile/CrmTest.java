/*
 * Exercises the CRM section of the contact profile against the test backend. Each test signs in,
 * connects a CRM origin, uploads a lead from that origin and stores it locally as a synced
 * contact, then opens ProfileActivity on that contact's URI. The tests check three things: a new
 * note reaches both the section and the backend; a body-only note survives pause and restart as a
 * draft; and a CRM dialog open while the activity is recreated is gone afterwards. click() walks
 * the view tree to press an action by its label, and openNote repeats the open-the-editor steps.
 */
package com.jalbetor.profile;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.TestHost;
import com.jalbetor.backend.BackendServer;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.model.contact.contact.Name;
import com.jalbetor.io.model.contact.contact.Opportunity;
import com.jalbetor.io.model.contact.contact.RawContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrmTest {

    @Test
    public void noteReachesTheCrmAndTheNotesWidget() throws Throwable {
        // setUp returns the backend, which is kept here to read what it received.
        BackendServer backend = TestHost.setUp();
        TestHost.signIn("crm@example.com");
        ProfileTestData.connect("salesforce");
        RawContact lead = new RawContact();
        lead.originName = "salesforce";
        lead.originItemId = "sf-1";
        lead.name = Name.parse("Eve Stark");
        // The uploaded lead is stored locally as if synced, and the returned URI of that local
        // contact is what the profile opens.
        Uri uri = ProfileTestData.storeFromCloud(ProfileTestData.upload(lead));

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        View crm = profile.findViewById(R.id.profile_section_crm);
        // The section fills in asynchronously, so the test waits for the add-note label before
        // clicking it.
        assertTrue(ProfileTestData.await(() -> ProfileTestData.texts(crm).contains(profile.getString(R.string.profile_crm_add_note))));
        click(crm, profile.getString(R.string.profile_crm_add_note));
        // The note editor appears as a fragment under the tag "dialog", and its view holds the
        // fields.
        assertTrue(ProfileTestData.await(() -> profile.getSupportFragmentManager().findFragmentByTag("dialog") != null));
        View note = ((AddNoteFragment) profile.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        ((TextView) note.findViewById(R.id.field_title)).setText("Call back");
        ((TextView) note.findViewById(R.id.field_body)).setText("Wants the quote by Friday");
        note.findViewById(R.id.button_save).performClick();

        // The backend files kept records by user id, so the current user's id is needed to read
        // them.
        long userId = JalbetorCentral.getInstance().getCurrentUser().userId;
        assertTrue(ProfileTestData.await(() -> ProfileTestData.texts(crm).contains("Wants the quote by Friday")));
        // Exactly one note must reach the backend, holding the typed body.
        List<Map<String, Object>> notes = backend.kept(userId, "note");
        assertEquals(1, notes.size());
        assertEquals("Wants the quote by Friday", notes.get(0).get("body"));
        // The note is linked to the lead by its CRM item id, not by a local id.
        assertEquals("sf-1", notes.get(0).get("id"));
    }

    /**
     * Depth-first over the subtree. A TextView whose text equals the label is matched, and the
     * search then climbs to its nearest clickable ancestor, since a label itself may not be
     * clickable. Every match is clicked, not only the first.
     */
    private static void click(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!v.isClickable()) v = (View) v.getParent();
            v.performClick();
        } else if (v instanceof ViewGroup) {
            // Only view groups are descended; other views are ignored.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) click(((ViewGroup) v).getChildAt(i), text);
        }
    }

    @Test
    public void bodyOnlyNoteIsKeptAsADraftWhenTheProfilePauses() throws Throwable {
        TestHost.setUp();
        TestHost.signIn("draft@example.com");
        ProfileTestData.connect("salesforce", "salesforce-draft");
        RawContact lead = new RawContact();
        lead.originName = "salesforce";
        lead.originItemId = "sf-2";
        lead.name = Name.parse("Ray Holt");
        Uri uri = ProfileTestData.storeFromCloud(ProfileTestData.upload(lead));

        // The controller is kept so the first activity can be paused, stopped and destroyed.
        ActivityController<ProfileActivity> first = Robolectric.buildActivity(ProfileActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        ((TextView) openNote(first.get()).findViewById(R.id.field_body)).setText("Send the contract");
        // The editor is left open with only a body when the activity pauses and is then destroyed
        // outright.
        first.pause().stop().destroy();

        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        // A new activity for the same contact reopens the editor with the draft body already
        // filled in.
        assertEquals("Send the contract", ((TextView) openNote(again).findViewById(R.id.field_body)).getText().toString());
    }

    @Test
    public void aCrmDialogShownWhenTheScreenRotatesIsClosed() throws Throwable {
        TestHost.setUp();
        TestHost.signIn("turn@example.com");
        ProfileTestData.connect("salesforce", "salesforce-turn");
        RawContact lead = new RawContact();
        lead.originName = "salesforce";
        lead.originItemId = "sf-3";
        lead.name = Name.parse("Ada Cole");
        Opportunity deal = new Opportunity();
        deal.name = "Fleet";
        deal.stage = "Prospecting";
        // Giving the lead an opportunity makes the change-stage action appear beside add-note.
        lead.opportunity = new ArrayList<>(Collections.singletonList(deal));
        Uri uri = ProfileTestData.storeFromCloud(ProfileTestData.upload(lead));

        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        // Both actions run on one controller. recreate replaces the activity, so each round takes
        // controller.get() afresh.
        for (int action : new int[]{R.string.profile_crm_change_stage, R.string.profile_crm_add_note}) {
            ProfileActivity profile = controller.get();
            View crm = profile.findViewById(R.id.profile_section_crm);
            String label = profile.getString(action);
            assertTrue(ProfileTestData.await(() -> ProfileTestData.texts(crm).contains(label)));
            click(crm, label);
            assertTrue(ProfileTestData.await(() -> profile.getSupportFragmentManager().findFragmentByTag("dialog") != null));
            // Destroys and rebuilds the activity as a configuration change does, with saved state.
            controller.recreate();
            // The dialog fragment must not come back in the rebuilt activity.
            assertTrue(ProfileTestData.await(() -> controller.get().getSupportFragmentManager().findFragmentByTag("dialog") == null));
        }
    }

    /**
     * Returns the root view of the open note editor, after waiting for the section and then for
     * the dialog fragment.
     */
    private static View openNote(ProfileActivity profile) throws Throwable {
        View crm = profile.findViewById(R.id.profile_section_crm);
        assertTrue(ProfileTestData.await(() -> ProfileTestData.texts(crm).contains(profile.getString(R.string.profile_crm_add_note))));
        click(crm, profile.getString(R.string.profile_crm_add_note));
        assertTrue(ProfileTestData.await(() -> profile.getSupportFragmentManager().findFragmentByTag("dialog") != null));
        return ((AddNoteFragment) profile.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
    }
}
