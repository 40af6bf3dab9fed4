/*
 * Checks the recent-calls tab against calls in the phone's own call log. Two calls are logged, the
 * log services copy them into the app, and deleting one from the list should leave the other in
 * both the list and the phone's log.
 */
package com.jalbetor.ui;

import android.provider.CallLog;
import android.widget.ListView;

import com.jalbetor.R;
import com.jalbetor.ui.adapters.RecentCallsCursorAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecentCallsFragmentTest {

    @Test
    public void callsOfThePhoneShowAndDeletingOneLeavesTheOther() throws Throwable {
        HomeActivity home = HomeHost.start(2);
        long now = System.currentTimeMillis();
        // The calls are two hours and one hour old, so their order in the list is fixed.
        HomeHost.deviceCall("+16502530000", now - 7200000, CallLog.Calls.INCOMING_TYPE);
        HomeHost.deviceCall("+16505550101", now - 3600000, CallLog.Calls.OUTGOING_TYPE);
        // The log services only run when this drains them, so the calls reach the app here.
        HomeHost.runLogServices();
        final RecentCallsFragment recent = (RecentCallsFragment) home.getAdapter().findFragment(2);
        final ListView list = recent.getListView();
        HomeHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // The listener is called directly with position 0 and no view. Because the call left
        // afterwards is the older incoming one, position 0 is the newest call.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getAdapter().getItemId(0));
        HomeHost.press(home.getString(R.string.dialog_alert_delete_call));
        HomeHost.waitFor(() -> list.getAdapter().getCount() == 1);
        // Deleting in the app also removes the call from the phone's call log.
        assertEquals(1, HomeHost.count(CallLog.Calls.CONTENT_URI));
        assertEquals("+16502530000", ((RecentCallsCursorAdapter) list.getAdapter()).getNumberForPosition(0));
    }
}
