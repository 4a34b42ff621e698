/*
 * Checks LocalPush alarms against Robolectric's AlarmManager shadow and the notifications that a
 * fired alarm produces. Alarms are keyed, so registering the same key again replaces the alarm and
 * cancelling by key removes it. The second test fires the captured PendingIntent by hand while the
 * activity is resumed, paused and destroyed, and expects a notification only while the game is not
 * in front.
 */
package com.galtalix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qualaro.mxmalliance.R;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    @Test
    public void alarmIsSetReplacedAndCancelledByKey() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // The time is in seconds: 1700000000 becomes a trigger of 1700000000 × 1000 =
        // 1700000000000 ms.
        LocalPush.registerLocalNotification(1700000000, 8, "Energy", "Your energy is full", "energy", 0);
        // RTC_WAKEUP means a wall-clock time that wakes the device.
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().getType());
        assertEquals(1700000000000L, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // The same key "energy", one hour (3600 s) later, replaces the first alarm instead of
        // adding one, so exactly one alarm remains, at 1700003600000 ms.
        LocalPush.registerLocalNotification(1700003600, 8, "Energy", "Your energy is full", "energy", 0);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(1700003600000L, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        LocalPush.cancelLocalNotificationWithKey("energy");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void firedAlarmNotifiesOnlyWhenTheGameIsNotInFront() throws PendingIntent.CanceledException {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        LocalPush.registerLocalNotification(1700000000, 8, "Energy", "Your energy is full", "energy", 0);
        // The alarm's PendingIntent is captured so the test can fire it at once instead of waiting
        // for the trigger time.
        PendingIntent alarm = shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation;
        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));

        // setup() leaves the activity resumed, and AppActivity.onResume clears canPushMessage, so
        // no notification is expected; idling the main looper lets the broadcast be delivered
        // first.
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());

        // onPause sets canPushMessage back to true, so this firing is expected to post exactly one
        // notification.
        controller.pause();
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        // contentView is a RemoteViews; applying it inflates real views whose texts can be read.
        View view = notification.contentView.apply(activity, null);
        assertEquals("Energy", ((TextView) view.findViewById(R.id.push_title)).getText().toString());
        assertEquals("Your energy is full", ((TextView) view.findViewById(R.id.push_content)).getText().toString());
        // The time text is one of two day-half markers, a space, then a two-digit hour and minute.
        assertTrue(((TextView) view.findViewById(R.id.push_time)).getText().toString().matches("(上午|下午) \\d{2}:\\d{2}"));
        // Being only paused, the activity does not count as in the background.
        assertFalse(LocalPushReceiver.isApplicationInBackground(activity));

        // After destroy, AppActivity.getInstance() returns null, yet a firing is still expected to
        // notify, raising the count to 2.
        controller.stop().destroy();
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, notifications.size());
    }
}
