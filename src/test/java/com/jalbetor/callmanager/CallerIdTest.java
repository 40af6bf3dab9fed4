/*
 * Drives the caller-id head through CallHost. The tests sign a user in, fake the telephony
 * broadcasts, build the CallWindow service the app starts and read the views on the window
 * manager. The first test follows a known caller, an unknown one, HOME and turned-off contact
 * handling. The second drags the head to a new spot and then into the bottom zone. The third
 * checks that an outgoing call and its off-hook state make one call.
 */
package com.jalbetor.callmanager;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.callmanager.service.CallWindow;
import com.jalbetor.service.SyncLocalServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {

    @Test
    public void theHeadNamesTheCallerAndGoesWhenTheCallEnds() throws Throwable {
        Application app = CallHost.signIn();
        // A contact of the phone's address book, copied into the app's database.
        SyncLocalServiceTest.deviceContact(app.getContentResolver(), "Ada Lovelace", "+1 415 555 0132");
        // The copy into the app's database comes before the ring, so the lookup can find the
        // caller.
        SyncLocalServiceTest.syncLocal(app);

        // The platform sends each state twice, the copy without the number first here.
        CallHost.phoneStateWithoutNumber(TelephonyManager.EXTRA_STATE_RINGING);
        // This number is written differently from the stored "+1 415 555 0132", so the name shows
        // only if the lookup matches both forms.
        ServiceController<CallWindow> window = CallHost.ring("+14155550132");
        // waitForTitle returns the last title even when it never matched, so a failure shows what
        // appeared.
        assertEquals("Ada Lovelace", CallHost.waitForTitle("Ada Lovelace"));
        CallHost.hangUp();
        assertNotNull(shadowOf(app).getNextStoppedService());
        // One call: the caller's profile opens, not the recent calls.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        // Destroying the service and idling one second (20 rounds of 50 ms) lets the head's
        // windows come off the window manager.
        window.destroy();
        CallHost.idleFor(1);
        assertTrue(CallHost.windows().isEmpty());

        // A number nobody knows shows itself; the window sees the phone idle and ends the call.
        window = CallHost.ring("+14155550199");
        // compare ignores formatting, since the title may show the number in the user's own
        // format.
        assertTrue(PhoneNumberUtils.compare("+14155550199", CallHost.waitForTitle("+14155550199")));
        // HOME closes the call window.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        CallHost.idle();
        // HOME stops the call window service.
        assertNotNull(shadowOf(app).getNextStoppedService());
        // Only the phone's state changes, with no broadcast. The six seconds of idling below (120
        // rounds) give the window time to notice.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        CallHost.idleFor(6);
        assertNull(CallFlowManager.getInstance(app).getCurrentCall());
        assertTrue(CallHost.windows().isEmpty());
        window.destroy();

        // With contact handling turned off, a call shows nothing.
        JalbetorCentral.putBoolean("contact_handling_enabled_v2", false);
        // Cleared so that the null check below sees only this ring.
        shadowOf(app).clearStartedServices();
        CallHost.phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "+14155550132");
        assertNull(shadowOf(app).getNextStartedService());
        CallHost.hangUp();
    }

    @Test
    public void theHeadKeepsWhereItIsDroppedAndGoesWhenDroppedOnTheBottomZone() throws Throwable {
        Application app = CallHost.signIn();
        ServiceController<CallWindow> window = CallHost.ring("+14155550199");
        CallHost.waitForTitle("+14155550199");
        // The head is the last window added.
        View head = CallHost.windows().get(CallHost.windows().size() - 1);
        drag(head, 200);
        // The drop at y 200 is saved as the head's anchor.
        assertEquals(200, (int) JalbetorCentral.getInt("fh_anchor_y", -1));
        CallHost.idleFor(1);
        // Just above the screen's bottom, below the head's diameter (90 dp) from it.
        drag(head, app.getResources().getDisplayMetrics().heightPixels - 100);
        CallHost.idleFor(1);
        assertFalse(CallHost.windows().contains(head));
        // Dropping the head in the bottom zone removes it and leaves the saved anchor at 200.
        assertEquals(200, (int) JalbetorCentral.getInt("fh_anchor_y", -1));
        CallHost.hangUp();
        window.destroy();
    }

    @Test
    public void anOutgoingCallStaysOneCallWhenThePhoneGoesOffHook() throws Throwable {
        Application app = CallHost.signIn();
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+14155550132"));
        // The phone state names the number in its own format.
        CallHost.phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, "4155550132");
        CallFlowManager flow = CallFlowManager.getInstance(app);
        assertEquals(CallFlowManager.TYPE_OUTGOING, flow.getCurrentCall().getCallType());
        // The off-hook number "4155550132" lacks the +1 of the outgoing one, yet the flow still
        // counts a single call.
        assertFalse(flow.isConcurrentCall());
        // The call window service gets the number as the outgoing broadcast gave it.
        assertEquals("+14155550132", shadowOf(app).getNextStartedService().getStringExtra("cs_number"));
        CallHost.hangUp();
        assertNull(flow.getCurrentCall());
    }

    /**
     * Touches the head at its window position, moves it halfway and then to toY while x drifts 10
     * px, and lifts it, with 10 ms between events. For example, from y 0 to 200 the moves land at
     * 100 and then 200.
     */
    private static void drag(View head, int toY) {
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) head.getLayoutParams();
        long t = SystemClock.uptimeMillis();
        head.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        head.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, at.x + 5, (at.y + toY) / 2, 0));
        head.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, at.x + 10, toY, 0));
        head.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, at.x + 10, toY, 0));
        CallHost.idle();
    }
}
