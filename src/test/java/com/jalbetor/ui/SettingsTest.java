/*
 * Tests two settings flows. Turning off missed-call notifications stops later ones from being
 * posted, and the labs screen's A/B test dialog turns the Invite_Tabs gate off and on for the
 * user. The gate is read back through the tabs on the invite screen. Each labs check toggles the
 * gate, so the order of the two calls decides the expected results.
 */
package com.jalbetor.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.jalbetor.R;
import com.jalbetor.TestHost;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.callmanager.util.TelephonyUtil;
import com.jalbetor.io.model.profile.PDContact;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.util.ABTestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Clicks the settings row whose preference has the given key or title, as a user taps it. */
    private static void tap(ListView list, String keyOrTitle) {
        // Preferences are matched by key or by title, the first match wins, and a missing row
        // fails the test.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            android.preference.Preference p = (android.preference.Preference) adapter.getItem(i);
            if (keyOrTitle.equals(p.getKey()) || keyOrTitle.equals(String.valueOf(p.getTitle()))) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + keyOrTitle);
    }

    /** A missed call from a number that the directory knows and the address book doesn't, as CallManager posts it. */
    private static void missedCall(String number) throws Throwable {
        // A directory result with a crowdsource origin and no address book entry, parsed from JSON
        // into PDContact.
        PDContact found = new Gson().fromJson("{key:'" + number + "',origins:[{originName:'crowdsource',originItemId:'" + number
                + "',name:{firstName:'Bob',lastName:'Stone'}}]}", PDContact.class);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The count is read before posting. If notifications are off, the count never changes and
        // the wait below runs its whole budget.
        int before = shadowOf(nm).size();
        TelephonyUtil.constructMissedCallNotification(RuntimeEnvironment.getApplication(), number, new FullContact(number, found));
        // the picture lookup and the icon task answer on their threads
        TestHost.until(150, 10, () -> shadowOf(nm).size() != before);
    }

    @Test
    public void missedCallNotificationsOffInSettingsAndAbTestChoicesInLabs() throws Throwable {
        TestHost.setUp();
        Context app = RuntimeEnvironment.getApplication();
        // Each run uses a random address so the account is new.
        TestHost.signIn(UUID.randomUUID() + "@example.com", "uid");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        missedCall("+14155550123");
        assertEquals(1, shadowOf(nm).size());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_preferences);
        ListView list = (ListView) prefs.getView().findViewById(android.R.id.list);
        // Tapping the missed-call row turns the setting off, so the second call must not add a
        // notification.
        tap(list, app.getString(R.string.prefs_category_notifications_misscall_title));
        missedCall("+14155550124");
        assertEquals(1, shadowOf(nm).size());

        // the account with its services below, and the way into the labs
        assertNotNull(settings.findViewById(R.id.settings_sources_list_view));
        // The labs row starts JalbetorLabsActivity, and its intent is kept to build that screen
        // twice.
        tap(list, app.getString(R.string.settings_labs));
        Intent labs = shadowOf(settings).getNextStartedActivity();
        assertEquals(JalbetorLabsActivity.class.getName(), labs.getComponent().getClassName());
        // the labs' A/B tests dialog: unchecking a gate turns it off for the user, checking it turns it on again
        JalbetorCentral.getPreferencesEditor().remove("previous_abtests_check_time").commit();
        // The stored check time is removed just before the A/B tests are fetched, and the wait
        // below lasts until Invite_Tabs is among the enabled tests.
        JalbetorApplication.getABTests();
        TestHost.until(300, 10, () -> ABTestManager.getInstance(app).getEnabledABTests().stream().anyMatch(t -> "Invite_Tabs".equals(t.test)));
        // The first toggle unchecks the gate and hides the tabs; the second checks it again and
        // shows them.
        assertEquals(View.GONE, inviteTabsAfterTogglingInLabs(labs));
        assertEquals(View.VISIBLE, inviteTabsAfterTogglingInLabs(labs));
    }

    /** Toggles Invite_Tabs in the labs' A/B tests dialog, presses OK, and answers whether the invites screen shows its tabs. */
    private static int inviteTabsAfterTogglingInLabs(Intent labs) {
        JalbetorLabsActivity activity = Robolectric.buildActivity(JalbetorLabsActivity.class, labs).setup().get();
        tap(activity.getListView(), activity.getString(R.string.prefs_category_labs_abtests));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Idling the main looper lets the dialog fill its list before the items are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Clicking the Invite_Tabs item flips its check mark; other items are left alone.
            if ("Invite_Tabs".equals(String.valueOf(items.getAdapter().getItem(i)))) items.performItemClick(null, i, i);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after OK applies the choice before the invite screen is built and asked about its
        // tabs.
        shadowOf(Looper.getMainLooper()).idle();
        InviteFriendsActivity invites = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        return ((TabHost) invites.findViewById(R.id.invites_tabhost)).getTabWidget().getVisibility();
    }
}
