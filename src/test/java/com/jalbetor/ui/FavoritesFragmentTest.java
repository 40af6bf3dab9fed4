/*
 * Checks that the favorites tab shows the starred contact and then the most-called unstarred
 * contact, leaves out a contact called less often, and opens a contact's profile on tap. Device
 * call-log rows are written first, the log services import them, and the home screen is paused and
 * resumed so the tab reloads.
 */
package com.jalbetor.ui;

import android.content.Intent;
import android.provider.CallLog;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalbetor.io.model.interfaces.HeaderContact;
import com.jalbetor.provider.JalbetorContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {

    private static String name(ListAdapter adapter, int position) {
        return ((HeaderContact) adapter.getItem(position)).getDisplayName();
    }

    @Test
    public void aStarredAndAMostCalledContactShowAndATapOpensTheProfile() throws Throwable {
        HomeHost.signIn();
        // Only this contact gets a last argument of 1, which the test's name ties to being
        // starred.
        long ann = HomeHost.contact("Ann", "Smith", "+16502530000", 1);
        HomeHost.contact("Bob", "Jones", "+16505550101", 0);
        HomeHost.contact("Cid", "Moss", "+16505550199", 0);
        long now = System.currentTimeMillis();
        // One number is called twice (two hours and one hour ago) and the other once. Only the
        // first qualifies as most called, so exactly two rows are expected.
        HomeHost.deviceCall("+16505550101", now - 7200000, CallLog.Calls.OUTGOING_TYPE);
        HomeHost.deviceCall("+16505550101", now - 3600000, CallLog.Calls.OUTGOING_TYPE);
        HomeHost.deviceCall("+16505550199", now - 3600000, CallLog.Calls.OUTGOING_TYPE);
        ActivityController<HomeActivity> controller = HomeHost.open(1);
        HomeHost.runLogServices();
        // Pausing and resuming after the log services run makes the tab reload with the imported
        // calls.
        controller.pause().resume();
        HomeActivity home = controller.get();
        FavoritesFragment favorites = (FavoritesFragment) home.getAdapter().findFragment(1);
        final ListView list = favorites.getListView();
        HomeHost.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Ann Smith", name(list.getAdapter(), 0));
        assertEquals("Bob Jones", name(list.getAdapter(), 1));

        list.performItemClick(null, 0, ann);
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertEquals(JalbetorContract.JalbetorContacts.buildContactUri(String.valueOf(ann)), profile.getData());
    }
}
