/*
 * Checks that the home screen's address-book tab lists the signed-in user's contacts sorted by
 * display name whatever the insertion order, and that tapping a row starts a view intent for that
 * contact's URI.
 */
package com.jalbetor.ui;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalbetor.R;
import com.jalbetor.io.model.interfaces.BasicContact;
import com.jalbetor.provider.JalbetorContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressBookFragmentTest {

    @Test
    public void theListShowsTheContactsInOrderAndATapOpensTheProfile() throws Throwable {
        HomeHost.signIn();
        // Contacts are inserted out of alphabetical order, so the expected result can only come
        // from sorting.
        HomeHost.contact("Zoe", "Adams", "+16502530000", 0);
        long ann = HomeHost.contact("Ann", "Smith", "+16505550101", 0);
        HomeHost.contact("Bob", "Jones", "+16505550199", 0);
        HomeActivity home = HomeHost.open(3).get();
        final ListView list = (ListView) home.getAdapter().findFragment(3).getView().findViewById(R.id.contacts_list);
        // The adapter is set and filled asynchronously, so the test waits until all three rows
        // exist before reading items.
        HomeHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        ListAdapter adapter = list.getAdapter();
        String names = "";
        for (int i = 0; i < 3; i++) {
            names += ((BasicContact) adapter.getItem(i)).getDisplayName() + ",";
        }
        assertEquals("Ann Smith,Bob Jones,Zoe Adams,", names);

        // The row id passed is the contact id returned by HomeHost.contact, and the expected
        // profile URI is built from that same id.
        list.performItemClick(null, 0, ann);
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertEquals(JalbetorContract.JalbetorContacts.buildContactUri(String.valueOf(ann)), profile.getData());
    }
}
