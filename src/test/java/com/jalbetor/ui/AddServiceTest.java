/*
 * Drives the service-linking flow end to end against the test backend. Turning on the Twitter
 * switch in the sign-up list starts the add-service screen, whose web view loads the backend's
 * authorization page with the user's bearer token. The test then plays the page's form itself: it
 * posts to the backend without following redirects and hands the redirect target to the web view's
 * client as if the page had navigated there. Once the add screen finishes with a success result,
 * the user holds the service, the sign-up list shows the switch on, and confirming the follow
 * dialog makes the backend keep a follow request.
 */
package com.jalbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.TestHost;
import com.jalbetor.backend.BackendServer;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.ui.widgets.JalbetorDialog;

import org.jraf.android.backport.switchwidget.Switch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddServiceTest {

    /**
     * Finds the Switch in the row whose source_name text is exactly "Twitter". Only rows the
     * ListView already has as children are searched, so the list must be laid out first. A missing
     * row fails the test with an AssertionError rather than returning null.
     */
    private static Switch twitterSwitch(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.signup_sources_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Twitter".equals(((TextView) row.findViewById(R.id.source_name)).getText().toString())) {
                return (Switch) row.findViewById(R.id.source_switch);
            }
        }
        throw new AssertionError("no Twitter row");
    }

    @Test
    public void oAuthRedirectAddsTheServiceAndOffersToFollow() throws Throwable {
        BackendServer backend = TestHost.setUp();
        // A random address gives each run a fresh account, so services or follows kept by an
        // earlier run cannot leak into this one.
        TestHost.signIn(UUID.randomUUID() + "@example.com", "uid");
        long userId = JalbetorCentral.getInstance().getCurrentUser().userId;
        String token = JalbetorCentral.getInstance().getData().accessToken;
        ActivityController<SignUpServicesActivity> signUp = Robolectric.buildActivity(SignUpServicesActivity.class).setup();
        // The click is expected to start AddServiceActivity. That intent is captured and replayed
        // below, so the add screen gets the same extras.
        twitterSwitch(signUp.get()).performClick();
        Intent open = shadowOf(signUp.get()).getNextStartedActivity();
        assertEquals(AddServiceActivity.class.getName(), open.getComponent().getClassName());

        // Pausing the sign-up screen mirrors it going to the background while the add screen is on
        // top. It is resumed only after the add screen finishes.
        signUp.pause();
        AddServiceActivity add = Robolectric.buildActivity(AddServiceActivity.class, open).setup().get();
        WebView web = (WebView) add.findViewById(R.id.web_view);
        ShadowWebView shadowWeb = shadowOf(web);
        // The URL carries itemType=contact, and the header carries the same token that the form
        // post below sends to the backend.
        assertEquals(backend.getBaseUrl() + "services/twitter/auth?itemType=contact", shadowWeb.getLastLoadedUrl());
        assertEquals("Bearer " + token, shadowWeb.getLastAdditionalHttpHeaders().get("Authorization"));

        // the page's form, allowed by the user: the backend links the account and redirects to the app
        HttpURLConnection post = (HttpURLConnection) new URL(backend.getBaseUrl() + "services/twitter/auth").openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read here instead
        // of HttpURLConnection fetching the target itself.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // The account name is built from the user id, so user 17 gives account=ann17 and each
            // test user links a distinct account.
            out.write(("token=" + URLEncoder.encode(token, "UTF-8") + "&account=ann" + userId).getBytes("UTF-8"));
        }
        assertEquals(302, post.getResponseCode());
        String redirect = post.getHeaderField("Location");
        // A true return means the add screen's client consumed the redirect rather than letting
        // the web view load it.
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, redirect));

        // Linking completes asynchronously, so the test polls until the activity is finishing
        // before reading its result code.
        assertTrue("timed out", TestHost.until(300, 10, add::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertNotNull(JalbetorCentral.getInstance().getCurrentUser().getService("twitter"));

        // back on the sign-up list: the switch is on, and the broadcast offered to follow
        signUp.resume();
        assertTrue(twitterSwitch(signUp.get()).isChecked());
        ((JalbetorDialog) signUp.get().getInteractiveDialog()).getOkButton().performClick();
        // The follow request goes out asynchronously after the dialog's OK, so the test polls
        // until the backend has kept one for this user.
        assertTrue("timed out", TestHost.until(300, 10, () -> !backend.kept(userId, "follow").isEmpty()));
        assertEquals("twitter", backend.kept(userId, "follow").get(0).get("service"));
    }
}
