/*
 * Tests the corporate login page of the landing activity with the SignIn helpers page, type,
 * dialog, await and signedOut. The first test expects a wrong password to show the no-match
 * dialog. A right password then finishes the landing toward SignUpServicesActivity. Once that
 * screen's session ping has been counted, a fresh login leads home. The second test leaves the
 * screen before the answer and waits for the loading flag to clear.
 */
package com.jalbetor.ftue;

import android.content.Intent;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.TestHost;
import com.jalbetor.backend.BackendServer;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.ftue.corporate.CorporateLoginFragment;
import com.jalbetor.ui.HomeActivity;
import com.jalbetor.ui.SignUpServicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static com.jalbetor.ftue.SignIn.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CorporateLoginTest {

    @Test
    public void corporateLogin() throws Throwable {
        BackendServer backend = TestHost.setUp();
        // The backend replacement knows this corporate account, with password pw.
        backend.addCorporateAccount("ann@tpn.example", "pw");
        UnifiedLandingActivity landing = Robolectric.buildActivity(UnifiedLandingActivity.class).setup().get();
        View page = page(landing, CorporateLoginFragment.class).getView();
        type(page, R.id.login_email_edittext, "ann@tpn.example");
        type(page, R.id.login_password_edittext, "wrong");
        page.findViewById(R.id.login_submit_button).performClick();
        // A wrong password keeps the user on the page, with the no-match dialog.
        assertEquals(landing.getString(R.string.login_alert_no_matching), dialog());

        type(page, R.id.login_password_edittext, "pw");
        page.findViewById(R.id.login_submit_button).performClick();
        // The login answers on another thread, and the landing finishes once the answer is
        // handled.
        await(landing::isFinishing);
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(SignUpServicesActivity.class.getName(), next.getComponent().getClassName());

        // The next screen's session ping goes out with the user's token; with a session, login leads home.
        Robolectric.buildActivity(SignUpServicesActivity.class, next).setup().windowFocusChanged(true);
        // Waits until the session ping from SignUpServicesActivity is counted. With one session
        // recorded, the next login leads home instead.
        await(() -> JalbetorCentral.getInstance().getData().user.totalSessions == 1);
        signedOut();
        landing = Robolectric.buildActivity(UnifiedLandingActivity.class).setup().get();
        page = page(landing, CorporateLoginFragment.class).getView();
        type(page, R.id.login_email_edittext, "ann@tpn.example");
        type(page, R.id.login_password_edittext, "pw");
        page.findViewById(R.id.login_submit_button).performClick();
        await(landing::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoginAnsweredAfterTheScreenIsLeftIsDropped() throws Throwable {
        TestHost.setUp().addCorporateAccount("ann@tpn.example", "pw");
        ActivityController<UnifiedLandingActivity> landing = Robolectric.buildActivity(UnifiedLandingActivity.class).setup();
        CorporateLoginFragment login = page(landing.get(), CorporateLoginFragment.class);
        type(login.getView(), R.id.login_email_edittext, "ann@tpn.example");
        type(login.getView(), R.id.login_password_edittext, "wrong");
        login.getView().findViewById(R.id.login_submit_button).performClick();
        // The user leaves before the backend answers.
        landing.pause().stop().destroy();
        // Reads the fragment's mLoading field by reflection and waits until it is false, even
        // though the screen is already destroyed.
        await(() -> !(Boolean) ReflectionHelpers.getField(login, "mLoading"));
    }
}
