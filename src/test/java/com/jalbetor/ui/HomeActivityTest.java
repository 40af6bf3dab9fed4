package com.jalbetor.ui;

import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;

import com.jalbetor.R;
import com.jalbetor.provider.JalbetorContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void menuClearCallLogEmptiesTheRecentTab() throws Throwable {
        HomeActivity home = HomeHost.start(2);
        HomeHost.deviceCall("+16502530000", System.currentTimeMillis(), CallLog.Calls.MISSED_TYPE);
        HomeHost.runLogServices();
        final RecentCallsFragment recent = (RecentCallsFragment) home.getAdapter().findFragment(2);
        final ListView list = recent.getListView();
        HomeHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        home.findViewById(R.id.overflow_menu).performClick();
        home.getmPopupMenu().getContentView().findViewById(R.id.item_clear_call_log).performClick();
        HomeHost.press(home.getString(R.string.clear_call_logs_ok_button));
        HomeHost.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, recent.getView().findViewById(R.id.empty_message).getVisibility());
        assertEquals(0, HomeHost.count(CallLog.Calls.CONTENT_URI));
        assertEquals(0, HomeHost.count(JalbetorContract.JalbetorCallLog.CONTENT_URI));
    }
}
