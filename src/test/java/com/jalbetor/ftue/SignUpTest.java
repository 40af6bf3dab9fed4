/*
 * Runs a Google sign-up through the landing screen. A faked account-picker result supplies an
 * account name, the +1 offer is declined, and the sign-up form receives that email and an access
 * code. The form is first submitted with a blank name and a three-character password, to check
 * that the errors appear inside the fields themselves. It is then submitted with valid values,
 * after which the form finishes, the services screen opens and the backend user has the typed name
 * and a linked googleplus service.
 */
package com.jalbetor.ftue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.TestHost;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.ftue.consumer.ConsumerSignUpActivity;
import com.jalbetor.ui.SignUpServicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.jalbetor.ftue.SignIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void signUpFromGoogle() throws Throwable {
        TestHost.setUp();
        UnifiedLandingActivity landing = Robolectric.buildActivity(UnifiedLandingActivity.class).setup().get();
        landing.findViewById(R.id.login_button_gplus).performClick();
        // The button started the account picker; consuming its intent lets the test answer it with
        // a chosen account.
        Intent picker = shadowOf(landing).getNextStartedActivity();
        shadowOf(landing).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "carl@gmail.example"));
        // An unknown Google account: past the +1 offer, on to the sign-up form with its email and code.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.plus_one_button) != null);
        // Cancelling the +1 offer is what lets the flow go on to the sign-up form.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
        await(() -> shadowOf(landing).peekNextStartedActivity() != null);
        Intent signUp = shadowOf(landing).getNextStartedActivity();
        // The expected access code is tied to the account name chosen in the picker.
        assertEquals("code-for-carl@gmail.example", signUp.getStringExtra(ConsumerSignUpActivity.EXTRA_SIGNUP_ACCESS));

        ConsumerSignUpActivity form = Robolectric.buildActivity(ConsumerSignUpActivity.class, signUp).setup().get();
        View root = form.getWindow().getDecorView();
        assertEquals("carl@gmail.example", text(root, R.id.signup_email_edittext));
        // A single space must count as empty, so the name check works on trimmed text.
        type(root, R.id.signup_full_name_edittext, " ");
        type(root, R.id.signup_password_edittext, "abc");
        form.findViewById(R.id.button_sign_up).performClick();
        // Errors replace the field's text rather than opening a dialog. Three characters are too
        // short, while the four typed next are accepted.
        assertEquals(form.getString(R.string.login_alert_empty_field), text(root, R.id.signup_full_name_edittext));
        assertEquals(form.getString(R.string.signup_alert_password_too_short), text(root, R.id.signup_password_edittext));

        // type() touches the field first, which clears the error text before the new value is set.
        type(root, R.id.signup_full_name_edittext, "Carl Diaz");
        type(root, R.id.signup_password_edittext, "abcd");
        form.findViewById(R.id.button_sign_up).performClick();
        // Submitting goes to the backend asynchronously; the form finishing marks success.
        await(form::isFinishing);
        assertEquals(SignUpServicesActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Carl Diaz", JalbetorCentral.getInstance().getData().user.getFullName());
        assertNotNull(JalbetorCentral.getInstance().getData().user.getService("googleplus"));
    }
}
