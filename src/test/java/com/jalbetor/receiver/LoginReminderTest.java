/*
 * Follows the login reminder chain in one test. A signed-out user leaving the landing screen gets
 * the first notification and an alarm more than 23 hours ahead. Firing that alarm posts the second
 * reminder with its text and schedules another alarm. Tapping the second reminder opens the
 * landing screen again.
 */
package com.jalbetor.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalbetor.TestHost;
import com.jalbetor.ftue.UnifiedLandingActivity;
import com.jalbetor.util.LoginNotificationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginReminderTest {

    @Test
    public void leavingTheLandingScreenSignedOutStartsTheReminders() throws Exception {
        TestHost.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // Cleared after TestHost.setUp, so nothing left in these preferences shapes what the
        // landing screen does.
        app.getSharedPreferences("jalbetor_v2", 0).edit().clear().commit();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // a signed-out user leaves the landing screen: the first reminder, and the alarm for the second
        Robolectric.buildActivity(UnifiedLandingActivity.class).setup().pause().stop();
        assertNotNull(shadowOf(nm).getNotification(LoginNotificationUtil.LOGIN_NOTIFICATION_ID_1));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 23 * 3600 * 1000L is 82,800,000 ms; the long literal keeps the product from overflowing
        // int arithmetic.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 23 * 3600 * 1000L);

        // the alarm goes off: the second reminder, and the next alarm
        alarm.operation.send();
        // Sending the PendingIntent only queues its delivery; idling the main looper lets the
        // receiver run before the second notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification second = shadowOf(nm).getNotification(LoginNotificationUtil.LOGIN_NOTIFICATION_ID_2);
        assertEquals(app.getString(com.jalbetor.R.string.notification_login_reminder_2),
                shadowOf(second).getContentText().toString());
        assertNotNull(alarms.getNextScheduledAlarm());

        // The notification's tap intent is sent directly; the started activity is what it opens.
        second.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UnifiedLandingActivity.class.getName(), opened.getComponent().getClassName());
    }
}
