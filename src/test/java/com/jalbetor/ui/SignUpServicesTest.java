/*
 * Drives the first-run flow end to end under Robolectric: a user signed in with Twitter linked
 * turns Twitter off on the service-connection screen, then Next leads through
 * FinishSignUpActivity's learning and tour pages to the invite screen. The JalbetorCentral
 * singleton is the shared state: each screen reads its current user and moves its FTUE stage on,
 * and the assertions check that stage after every step. The user has to be set before the activity
 * is built, because the test expects the Twitter row to show as connected from the start.
 */
package com.jalbetor.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.TestHost;
import com.jalbetor.backend.BackendServer;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.ftue.FinishSignUpActivity;
import com.jalbetor.ui.widgets.JalbetorDialog;

import org.jraf.android.backport.switchwidget.Switch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpServicesTest {

    /** Registers a new user through the app's REST interface and links Twitter through the backend's stand-in. */
    static long signInWithTwitter(String email) throws Throwable {
        // The second argument is built from the email, so two calls with different addresses never
        // pass the same value.
        long userId = TestHost.signIn(email, "device-" + email).user.userId;
        // The data of the answer replaces the central user, so the client copy already holds the
        // Twitter service before any screen reads it.
        JalbetorCentral.getInstance().setUser(JalbetorApplication.getInterface().addGeneralService(userId, "app",
                "twitter", "tw-" + email, "Ann Lee", "annlee", "token", "secret", "contact", "true").getData());
        return userId;
    }

    /**
     * Only the rows the ListView has laid out as children are searched, matched on their
     * source_name text. A service that has no laid-out row gives null, and the callers then fail
     * with a NullPointerException.
     */
    private static View row(ListView list, String service) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (service.equals(((TextView) row.findViewById(R.id.source_name)).getText().toString())) return row;
        }
        return null;
    }

    @Test
    public void disconnectAServiceThenWalkThroughToDone() throws Throwable {
        BackendServer backend = TestHost.setUp();
        long userId = signInWithTwitter("ann.six@example.com");

        // setup() runs the activity through create, start and resume, so the list is filled before
        // its views are looked up.
        SignUpServicesActivity activity = Robolectric.buildActivity(SignUpServicesActivity.class).setup().get();
        assertEquals(JalbetorCentral.FTUEStage.FTUEConnectAccounts, JalbetorCentral.getInstance().getFTUEStage());
        ListView list = (ListView) activity.findViewById(R.id.signup_sources_list_view);
        View twitter = row(list, "Twitter");
        assertTrue(((Switch) twitter.findViewById(R.id.source_switch)).isChecked());
        assertEquals(View.VISIBLE, twitter.findViewById(R.id.source_user_number).getVisibility());

        // switching it off asks first; confirming removes the service on the backend and redraws the list
        twitter.findViewById(R.id.source_switch).performClick();
        ((JalbetorDialog) activity.getInteractiveDialog()).getOkButton().performClick();
        // The removal is a backend round trip, so the test waits through TestHost.until for the
        // central user to lose the service before it asserts.
        TestHost.until(200, 10, () -> JalbetorCentral.getInstance().getCurrentUser().getService("twitter") == null);
        assertNull(JalbetorCentral.getInstance().getCurrentUser().getService("twitter"));
        // Idling the main looper for one second lets the posted redraw run. The row is then looked
        // up again, because the list may have rebuilt its children.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, row(list, "Twitter").findViewById(R.id.source_user_number).getVisibility());

        // Back stays; Next opens the walkthrough
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.menu_signup_next);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinishSignUpActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so this fails unless the intent carries an explicit false.
        assertFalse(next.getBooleanExtra(FinishSignUpActivity.EXTRA_SKIP_LEARNING, true));

        FinishSignUpActivity finish = Robolectric.buildActivity(FinishSignUpActivity.class, next).setup().get();
        assertEquals(JalbetorCentral.FTUEStage.FTUEHelpLearnMore, JalbetorCentral.getInstance().getFTUEStage());
        // The clock is moved on two seconds before the skip button is expected to be visible.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        View skip = finish.findViewById(R.id.klink_learning_skip_button);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertEquals(JalbetorCentral.FTUEStage.FTUEDemoTour, JalbetorCentral.getInstance().getFTUEStage());
        ViewPager pager = (ViewPager) finish.findViewById(R.id.tutorial_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // After 30 idle seconds the tour is expected to have moved by itself to its last page,
        // index 3 of the 4.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertEquals(3, pager.getCurrentItem());
        finish.findViewById(R.id.ask_for_chrome).performClick();
        Intent done = shadowOf(finish).getNextStartedActivity();
        assertEquals(InviteFriendsActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(JalbetorCentral.FTUEStage.FTUEInviteFriends, JalbetorCentral.getInstance().getFTUEStage());
        // Waits until the backend has kept an "extension" record for the user. BackendServer.kept
        // returns that user's records whose "kind" matches, in the order they were kept, so get(0)
        // below is the first one.
        TestHost.until(200, 10, () -> { }, () -> !backend.kept(userId, "extension").isEmpty());
        // The invite/device route stores its path segment under "extension", so "desktop" is the
        // segment the app sent.
        assertEquals("desktop", backend.kept(userId, "extension").get(0).get("extension"));
    }
}
