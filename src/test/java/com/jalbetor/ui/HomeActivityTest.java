/*
 * Tests two home-screen behaviors. Clearing the call log from the overflow menu empties the recent
 * tab and both the device and app call-log tables. The new-version notification's three actions
 * decide when the version check notifies again. versionCheck runs pending main-looper work, can
 * fake the time of the previous check, and then waits for the notification.
 */
package com.jalbetor.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;

import com.jalbetor.R;
import com.jalbetor.TestHost;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.util.JalbetorUtils;
import com.jalbetor.util.OtherNotificationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void menuClearCallLogEmptiesTheRecentTab() throws Throwable {
        HomeActivity home = HomeHost.start(2);
        // A single missed call is written and imported, so the recent tab holds exactly one row
        // before clearing.
        HomeHost.deviceCall("+16502530000", System.currentTimeMillis(), CallLog.Calls.MISSED_TYPE);
        HomeHost.runLogServices();
        final RecentCallsFragment recent = (RecentCallsFragment) home.getAdapter().findFragment(2);
        final ListView list = recent.getListView();
        HomeHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        home.findViewById(R.id.overflow_menu).performClick();
        home.getmPopupMenu().getContentView().findViewById(R.id.item_clear_call_log).performClick();
        // Confirms the dialog by pressing the button with the OK label.
        HomeHost.press(home.getString(R.string.clear_call_logs_ok_button));
        HomeHost.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, recent.getView().findViewById(R.id.empty_message).getVisibility());
        // Both the platform call log and the app's own call-log table must end up empty.
        assertEquals(0, HomeHost.count(CallLog.Calls.CONTENT_URI));
        assertEquals(0, HomeHost.count(JalbetorContract.JalbetorCallLog.CONTENT_URI));
    }

    /**
     * The update notification once versions.json has answered (on the app's REST thread), or null, after the buttons'
     * broadcasts and, for hoursAgo >= 0, the app's version check as if the last one was so many hours ago.
     */
    private static Notification versionCheck(int hoursAgo, boolean expected) throws Throwable {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(Looper.getMainLooper()).idle();
        // A negative hoursAgo skips the check and only waits, for a check started by opening Home
        // or by an action's broadcast. For 25 hours the stored time is now minus 90,000,000 ms;
        // the long literal keeps the product in long arithmetic.
        if (hoursAgo >= 0) {
            JalbetorCentral.putLong("previous_update_notification_time", System.currentTimeMillis() - hoursAgo * 3600 * 1000L);
            JalbetorUtils.checkAppVersion();
        }
        // When a notification is expected the wait is longer. When none is expected, the short
        // wait only gives pending work a chance before null is returned.
        TestHost.until(expected ? 500 : 50, 20, () -> shadowOf(nm).getNotification(OtherNotificationUtil.NEW_VERSION_NOTIFICATION_ID) != null);
        return shadowOf(nm).getNotification(OtherNotificationUtil.NEW_VERSION_NOTIFICATION_ID);
    }

    @Test
    public void aNewerVersionIsNotifiedWithUpdateLaterAndNoThanks() throws Throwable {
        HomeHost.start(0);
        // opening Home checks versions.json, which names a newer version
        Notification update = versionCheck(-1, true);
        assertEquals(3, update.actions.length);

        // Later: nothing for 48 hours
        update.actions[1].actionIntent.send();
        // 25 hours after Later is inside the quiet period, while the 49-hour check below notifies
        // again.
        assertNull(versionCheck(25, false));

        // Update opens the market
        versionCheck(49, true).actions[0].actionIntent.send();
        // After Update the notification is gone, and the market intent names the app's package.
        assertNull(versionCheck(-1, false));
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.jalbetor"), market.getData());

        // No thanks: never again for this version
        versionCheck(25, true).actions[2].actionIntent.send();
        // Even after 25 hours the dismissed version stays silent.
        assertNull(versionCheck(25, false));
    }
}
