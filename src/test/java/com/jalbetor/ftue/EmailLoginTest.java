/*
 * Tests the email login page of the landing activity with the SignIn helpers. An invalid address
 * and an empty password show errors on the fields. An unknown email is signed up and sent to
 * SignUpServicesActivity. After signing out, a differently cased email with a wrong password opens
 * the no-match dialog, then the reset dialog, and one reset request is kept. The right password
 * then leads home as the same user. The second test leaves the screen before the reset answers.
 */
package com.jalbetor.ftue;

import android.view.View;

import com.jalbetor.R;
import com.jalbetor.TestHost;
import com.jalbetor.backend.BackendServer;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.ftue.consumer.ConsumerLoginFragment;
import com.jalbetor.ui.HomeActivity;
import com.jalbetor.ui.SignUpServicesActivity;
import com.jalbetor.ui.widgets.JalbetorDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.jalbetor.ftue.SignIn.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

    @Test
    public void emailLogin() throws Throwable {
        BackendServer backend = TestHost.setUp();
        UnifiedLandingActivity landing = Robolectric.buildActivity(UnifiedLandingActivity.class).setup().get();
        View page = page(landing, ConsumerLoginFragment.class).getView();
        type(page, R.id.login_email_edittext, "bob");
        page.findViewById(R.id.login_submit_button).performClick();
        // "bob" is no email address and the password is empty; both errors show on the fields
        // themselves, not in a dialog.
        assertEquals(landing.getString(R.string.login_alert_email_error), text(page, R.id.login_email_edittext));
        assertEquals(landing.getString(R.string.login_alert_empty_field), text(page, R.id.login_password_edittext));

        // An unknown email signs up with the same credentials.
        type(page, R.id.login_email_edittext, "bob@example.com");
        type(page, R.id.login_password_edittext, "pw12");
        page.findViewById(R.id.login_submit_button).performClick();
        // The sign-up answers on another thread, and the landing finishes once the answer is
        // handled.
        await(landing::isFinishing);
        assertEquals(SignUpServicesActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        // The id of the new account, compared after the later login.
        long userId = JalbetorCentral.getInstance().getData().user.userId;
        assertEquals("bob@example.com", JalbetorCentral.getInstance().getData().user.email);

        signedOut();
        landing = Robolectric.buildActivity(UnifiedLandingActivity.class).setup().get();
        page = page(landing, ConsumerLoginFragment.class).getView();
        // A capital B: the reset below and the final login expect the same account to be found
        // anyway.
        type(page, R.id.login_email_edittext, "Bob@example.com");
        type(page, R.id.login_password_edittext, "wrong");
        page.findViewById(R.id.login_submit_button).performClick();
        // No match: the sign-up with the same credentials finds the account, and its dialog opens the reset.
        assertEquals(landing.getString(R.string.login_alert_no_matching), dialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        JalbetorDialog reset = (JalbetorDialog) ShadowDialog.getLatestDialog();
        // The reset dialog is filled with the email exactly as it was typed.
        assertEquals("Bob@example.com", reset.getEditText().getText().toString());
        reset.getOkButton().performClick();
        assertEquals(landing.getString(R.string.login_forgot_password_complete_reset_password), dialog());
        // The backend replacement kept one reset request for this account.
        assertEquals(1, backend.kept(userId, "resetPassword").size());

        type(page, R.id.login_password_edittext, "pw12");
        page.findViewById(R.id.login_submit_button).performClick();
        await(landing::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        assertEquals(userId, JalbetorCentral.getInstance().getData().user.userId);
    }
    @Test
    public void aResetAnsweredAfterTheScreenIsLeftIsDropped() throws Throwable {
        BackendServer backend = TestHost.setUp();
        // TestHost.signIn registers with the password secret1, so "wrong" below fails.
        long userId = TestHost.signIn("rae@example.com").user.userId;
        signedOut();
        ActivityController<UnifiedLandingActivity> landing = Robolectric.buildActivity(UnifiedLandingActivity.class).setup();
        View page = page(landing.get(), ConsumerLoginFragment.class).getView();
        type(page, R.id.login_email_edittext, "rae@example.com");
        type(page, R.id.login_password_edittext, "wrong");
        page.findViewById(R.id.login_submit_button).performClick();
        assertEquals(landing.get().getString(R.string.login_alert_no_matching), dialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        ((JalbetorDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
        // The user leaves before the backend answers the reset.
        landing.pause().stop().destroy();
        // The reset still reaches the backend after the screen is destroyed.
        await(() -> backend.kept(userId, "resetPassword").size() == 1);
        // About half a second more of looper runs, with a condition that never holds, lets the
        // late answer land on the destroyed screen. The test passes if nothing throws.
        TestHost.until(20, 25, () -> false);
    }
}
