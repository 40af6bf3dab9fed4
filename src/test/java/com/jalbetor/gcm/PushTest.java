/*
 * Feeds push messages through the app's push receiver and its handling service. push() broadcasts
 * a RECEIVE intent, idles the main looper so the receiver runs, checks that it started
 * JalbetorGCMIntentService, and then calls onHandleIntent directly with that started intent.
 * posted() counts notifications in the shadow NotificationManager. Preferences are cleared before
 * each test, so each test starts signed out, and a test that needs a user signs one in with a
 * random email.
 */
package com.jalbetor.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalbetor.TestHost;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.service.SyncLocalService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        // Dropping the stored preferences removes any sign-in left by an earlier test.
        app.getSharedPreferences("jalbetor_v2", 0).edit().clear().commit();
    }

    private long signIn() throws Throwable {
        // A random address makes a new account each time. The user id is returned because the
        // storage payload must name this user.
        return TestHost.signIn(UUID.randomUUID() + "@example.com", "uid").user.userId;
    }

    /** Sends the push as the push service does, then runs the service that the receiver starts. */
    private void push(Intent push) throws Exception {
        // The action and the package category make the broadcast match the push receiver, as a
        // real push would.
        app.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory("com.jalbetor"));
        // Idling delivers the queued broadcast, so the receiver has started its service before
        // that start is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(JalbetorGCMIntentService.class.getName(), started.getComponent().getClassName());
        JalbetorGCMIntentService service = Robolectric.buildService(JalbetorGCMIntentService.class, started).create().get();
        // Called on the test thread, so the push is fully handled before push() returns.
        service.onHandleIntent(started);
    }

    private int posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void friendJoinedNotifiesOnlyASignedInUser() throws Throwable {
        Intent joined = new Intent().putExtra("type", "friendJoined").putExtra("friend", "Ann Lee")
                .putExtra("friendServiceName", "twitter").putExtra("friendServiceUserId", "ann");
        // A new copy for each push, since push() sets the action and category on the intent it is
        // given.
        push(new Intent(joined));
        // Waits within TestHost.until's bounds for a notification. Its result is ignored, so the
        // count below decides, and with no user it must stay zero.
        TestHost.until(300, 10, () -> posted() > 0);
        assertEquals(0, posted());

        signIn();
        push(new Intent(joined));
        TestHost.until(300, 10, () -> posted() > 0);
        // Once signed in, the same push posts exactly one notification, titled with the friend's
        // name.
        assertEquals(1, posted());
        assertEquals("Ann Lee", shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void storageChangedWipesAndResyncs() throws Throwable {
        long userId = signIn();
        // The local storage is marked as created at 1, while the payload says created 2 for this
        // user.
        JalbetorCentral.putLong("storage_created", 1);
        push(new Intent().putExtra("type", "storageChanged")
                .putExtra("storage", "{userId:" + userId + ",headRevision:3,created:2}"));
        // A differing creation mark for the signed-in user starts a resync and stores the new
        // mark, 2.
        assertEquals(SyncLocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(2, JalbetorCentral.getLong("storage_created", 0));
    }

    @Test
    public void aGeneralPushAlertsOnceAndClosesWhenTapped() throws Throwable {
        signIn();
        push(new Intent().putExtra("type", "generalPurpose").putExtra("title", "News").putExtra("body", "Read it")
                .putExtra("url", "https://example.com/news").putExtra("target", "news"));
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // No insistent flag, so the sound is not repeated. Auto-cancel means a tap removes the
        // notification.
        assertEquals(0, posted.flags & Notification.FLAG_INSISTENT);
        assertEquals(Notification.FLAG_AUTO_CANCEL, posted.flags & Notification.FLAG_AUTO_CANCEL);
    }
}
