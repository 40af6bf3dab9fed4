/*
 * Tests the contact search screen opened from the home search button. Contacts are seeded straight
 * into the app's tables, text goes into the search bar, and each new query puts a new adapter on
 * the list, which the test waits for. It checks accent-insensitive matching, that a result opens
 * the contact's profile, and which name a row shows when the query is longer than the display
 * name.
 */
package com.jalbetor.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.io.model.interfaces.BasicContact;
import com.jalbetor.provider.JalbetorContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchContactsActivityTest {

    @Test
    public void anAccentedNameIsFoundTypedWithoutAccents() throws Throwable {
        HomeActivity home = HomeHost.start(0);
        long jose = HomeHost.contact("José", "García", "+16502530000", 0);
        HomeHost.contact("Joan", "Smith", "+16505550101", 0);
        home.findViewById(R.id.search_button).performClick();
        // The search activity is built from the intent the home screen recorded when its button
        // was pressed.
        SearchContactsActivity search = Robolectric.buildActivity(SearchContactsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.contacts_search_list);
        HomeHost.waitFor(() -> list.getAdapter() != null);
        EditText field = (EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.contacts_search_bar);
        // Letters go in one at a time, and each wait lasts until the list holds a different
        // adapter, so every query answers before the next letter.
        for (char c : "jose".toCharArray()) {
            final ListAdapter before = list.getAdapter();
            field.append(String.valueOf(c));
            HomeHost.waitFor(() -> list.getAdapter() != before);
        }
        // "jose" matches the accent-free form of José and not Joan.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("José García", ((BasicContact) list.getAdapter().getItem(0)).getDisplayName());

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent profile = shadowOf(search).getNextStartedActivity();
        // A tapped result opens a profile on the contact uri built from the id that contact
        // returned.
        assertEquals(JalbetorContract.JalbetorContacts.buildContactUri(String.valueOf(jose)), profile.getData());
    }

    @Test
    public void aSearchLongerThanTheShownNameShowsTheMatchedName() throws Throwable {
        HomeActivity home = HomeHost.start(0);
        long al = HomeHost.contact("Alexander", "Smith", "+16502530000", 0);
        // Only the display name becomes "Al". The name data row still holds Alexander and Smith
        // and their search forms.
        ContentValues shown = new ContentValues();
        shown.put("jalbetor_contact_displayname", "Al");
        RuntimeEnvironment.getApplication().getContentResolver().update(JalbetorContract.JalbetorContacts.CONTENT_URI,
                shown, "_id=?", new String[]{String.valueOf(al)});
        home.findViewById(R.id.search_button).performClick();
        SearchContactsActivity search = Robolectric.buildActivity(SearchContactsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.contacts_search_list);
        HomeHost.waitFor(() -> list.getAdapter() != null);
        final ListAdapter before = list.getAdapter();
        ((EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.contacts_search_bar)).append("alexa");
        // The query "alexa" is longer than the display name "Al", so it can only match the stored
        // name data.
        HomeHost.waitFor(() -> list.getAdapter() != before);
        shadowOf(list).populateItems();
        // The row shows the name the query matched, in the view with id contact_number.
        assertEquals("Alexander Smith", ((TextView) list.getChildAt(0).findViewById(R.id.contact_number)).getText().toString());
    }
}
