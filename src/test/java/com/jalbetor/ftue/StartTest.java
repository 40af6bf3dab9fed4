/*
 * Checks what the landing screen does at start. With nothing stored, it shows the regular and tpn
 * login tabs, the Facebook and Google buttons and the legal links, and the terms link opens a web
 * view on the configured terms URL, which answers HTTP 200. With a signed-in user, it lays out no
 * login pager and finishes at once, forwarding to the screen that the stored FTUE stage selects.
 * The backend is started once for the class, and TestHost.setUp runs before each test.
 */
package com.jalbetor.ftue;

import android.content.Intent;
import android.webkit.WebView;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.R;
import com.jalbetor.TestHost;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.base.JalbetorCentral.FTUEStage;
import com.jalbetor.ui.HomeActivity;
import com.jalbetor.ui.InviteFriendsActivity;
import com.jalbetor.ui.WebViewActivity;
import com.jalbetor.ui.widgets.PagerSlidingTabStrip;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void backend() throws IOException {
        // Started once for the whole class, since every test here talks to it.
        TestHost.startBackend();
    }

    @Before
    public void setUp() throws IOException {
        // Runs before each test so every test starts from the same host state.
        TestHost.setUp();
    }

    @Test
    public void landingShowsTheLoginTabsAndButtonsAndOpensTheTerms() throws IOException {
        // Clearing the stored preferences makes the landing show the login UI instead of
        // forwarding a remembered user.
        SignIn.signedOut();
        UnifiedLandingActivity landing = Robolectric.buildActivity(UnifiedLandingActivity.class).setup().get();
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) landing.findViewById(R.id.user_type_tabs);
        // Each title is read from the tab_title text of the tab view at that position, 0 then 1.
        assertEquals(landing.getString(R.string.login_tab_regular), tabTitle(tabs, 0));
        assertEquals(landing.getString(R.string.login_tab_tpn), tabTitle(tabs, 1));
        assertTrue(landing.findViewById(R.id.login_button_facebook).isShown());
        assertTrue(landing.findViewById(R.id.login_button_gplus).isShown());
        assertTrue(landing.findViewById(R.id.landing_privacy_link).isShown());

        landing.findViewById(R.id.landing_terms_link).performClick();
        Intent terms = shadowOf(landing).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, terms).setup().get();
        assertEquals(landing.getString(R.string.settings_preferences_category_support_terms_title),
                page.getSupportActionBar().getTitle());
        // The web view must have been pointed at the configured URL, not just created.
        assertEquals(JalbetorConfig.getUrlTerms(), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // A real request to the same URL checks that the backend serves the page, beyond the web
        // view having been given it.
        assertEquals(200, ((HttpURLConnection) new URL(JalbetorConfig.getUrlTerms()).openConnection()).getResponseCode());
    }

    @Test
    public void signedInUserGoesOnByTheStoredFtueStage() throws Throwable {
        // nanoTime makes the email new on every run, so the backend never finds an existing
        // account.
        TestHost.signIn("start" + System.nanoTime() + "@example.com", "start-device");

        // The stage is set before the landing is built, since the landing reads it while starting.
        JalbetorCentral.getInstance().setFTUEStage(FTUEStage.FTUEInviteFriends);
        Intent next = openFromLanding(InviteFriendsActivity.class);
        // The invite screen must be opened in its first-run mode.
        assertTrue(next.getBooleanExtra("isFTUE", false));

        JalbetorCentral.getInstance().setFTUEStage(FTUEStage.FTUEFinished);
        // A finished FTUE forwards to home.
        openFromLanding(HomeActivity.class);
    }

    /** The landing screen lays out nothing, sends the user on to the expected screen, which opens. */
    private static Intent openFromLanding(Class<?> expected) {
        // A new landing is built on each call so it reads the stage as currently stored.
        UnifiedLandingActivity landing = Robolectric.buildActivity(UnifiedLandingActivity.class).setup().get();
        assertNull(landing.findViewById(R.id.login_pager));
        assertTrue(landing.isFinishing());
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building the target from the forwarded intent checks it can start with those extras; any
        // exception fails the test.
        Robolectric.buildActivity(expected.asSubclass(android.app.Activity.class), next).setup();
        return next;
    }

    private static String tabTitle(PagerSlidingTabStrip tabs, int position) {
        return ((android.widget.TextView) tabs.getTabView(position).findViewById(R.id.tab_title)).getText().toString();
    }
}
