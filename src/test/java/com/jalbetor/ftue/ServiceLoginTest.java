/*
 * Drives a Facebook sign-in through the landing screen twice against the test backend. The first
 * time the Facebook account is unknown, so the flow opens the consumer sign-up form, prefilled
 * from the Facebook profile. After that sign-up and after the stored sign-in is cleared, the same
 * login goes straight to the home screen. The helper fakes the SDK's login round trip: it clicks
 * the button, puts a success response and a current profile in place, and feeds the result back to
 * the landing activity. Waits go through SignIn.await, which runs the main looper until the
 * backend and background tasks answer.
 */
package com.jalbetor.ftue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.jalbetor.R;
import com.jalbetor.TestHost;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.ftue.consumer.ConsumerSignUpActivity;
import com.jalbetor.ui.HomeActivity;
import com.jalbetor.ui.SignUpServicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.jalbetor.ftue.SignIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceLoginTest {

    /** Facebook's login button, then the result its login activity hands back: a token of Facebook user 77. */
    private static UnifiedLandingActivity facebookLogin() throws Throwable {
        // setup() takes the activity through create, start and resume, so its buttons exist and
        // are laid out before the click.
        UnifiedLandingActivity landing = Robolectric.buildActivity(UnifiedLandingActivity.class).setup().get();
        landing.logoutFacebook(); // the SDK keeps its session for the whole JVM; a new install has none
        landing.findViewById(R.id.login_button_facebook).performClick();
        // This consumes the intent the click started. The same intent is used both to carry the
        // fake response and as the result data handed back below.
        Intent started = shadowOf(landing).getNextStartedActivity();
        Bundle web = new Bundle();
        web.putString("access_token", "fb-token-77");
        web.putString("expires_in", "5184000");
        web.putString("granted_scopes", "public_profile,email,user_friends,publish_actions");
        // The second, dot-separated part is URL-safe Base64 of JSON holding user_id, so the id 77
        // that the sign-up extras are checked against comes from here.
        web.putString("signed_request", "s." + Base64.encodeToString("{\"user_id\":\"77\"}".getBytes("UTF-8"), Base64.URL_SAFE));
        // The fake web response is put on the started intent, so the intent passed back below
        // carries it as the result data.
        LoginManager.setSuccessResult(started, web);
        // and the profile that the SDK would fetch from Facebook for that token
        Profile.setCurrentProfile(new Profile("77", "Ann", null, "Lee", "Ann Lee", null));
        // RESULT_OK with the login intent itself as data reaches the landing activity's
        // onActivityResult, as the real login activity's answer would.
        shadowOf(landing).receiveResult(started, Activity.RESULT_OK, started);
        return landing;
    }

    @Test
    public void facebookUnknownThenKnown() throws Throwable {
        TestHost.setUp();
        UnifiedLandingActivity landing = facebookLogin();
        // peek waits without consuming the intent, so the next getNextStartedActivity still
        // returns the sign-up intent.
        await(() -> shadowOf(landing).peekNextStartedActivity() != null);
        Intent signUp = shadowOf(landing).getNextStartedActivity();
        assertEquals(ConsumerSignUpActivity.class.getName(), signUp.getComponent().getClassName());
        // The Facebook id and token reach the form in a nested bundle. They must equal the user_id
        // and access_token of the fake response.
        Bundle extras = signUp.getBundleExtra(ConsumerSignUpActivity.EXTRA_SIGNUP_FACEBOOK_BUNDLE);
        assertEquals("77", extras.getString(ConsumerSignUpActivity.EXTRA_SIGNUP_ID));
        assertEquals("fb-token-77", extras.getString(ConsumerSignUpActivity.EXTRA_SIGNUP_ACCESS));

        // Building the form from the received intent gives it exactly the extras the landing
        // screen sent.
        ConsumerSignUpActivity form = Robolectric.buildActivity(ConsumerSignUpActivity.class, signUp).setup().get();
        // The full name is not typed; the form takes it from the profile set as current.
        assertEquals("Ann Lee", text(form.getWindow().getDecorView(), R.id.signup_full_name_edittext));
        type(form.getWindow().getDecorView(), R.id.signup_email_edittext, "ann@example.com");
        type(form.getWindow().getDecorView(), R.id.signup_password_edittext, "pw12");
        form.findViewById(R.id.button_sign_up).performClick();
        // Sign-up goes to the backend asynchronously, and the form finishes only once it succeeds.
        await(form::isFinishing);
        assertEquals(SignUpServicesActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // The new user record must hold a linked facebook service, which is what lets the second
        // login recognise the account.
        assertNotNull(JalbetorCentral.getInstance().getData().user.getService("facebook"));

        // This clears only the app's stored preferences. The backend keeps the account created
        // above, so the second login finds it.
        signedOut();
        UnifiedLandingActivity again = facebookLogin();
        await(again::isFinishing);
        // A known Facebook id skips sign-up: the landing finishes, opens home, and the email typed
        // at sign-up comes back from the backend.
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ann@example.com", JalbetorCentral.getInstance().getData().user.email);
    }
}
