/*
 * Checks LocalNotificationMgr under Robolectric: its log output, posting with a default icon and a
 * tap intent, and replacement by id. It also checks that a delayed notification is scheduled as
 * one elapsed-realtime alarm, which posts the most recently scheduled notification when it fires.
 * Each test gets a fresh activity. The assertShown helper finds a posted notification by id
 * through the shadow NotificationManager and also requires its channel to be named
 * "Notifications".
 */
package com.valletra.commongamepluginlib;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.calrebex.quickgolf.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationMgrTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with its own activity and no
     * posted notifications.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final NotificationManager notifications = game.getSystemService(NotificationManager.class);

    @Test
    public void testWritesVerboseLogLine() {
        LocalNotificationMgr.test();
        // Takes the first line logged under the manager's tag, which must be the one written by
        // test().
        ShadowLog.LogItem line = ShadowLog.getLogsForTag("LocalNotificationMgr").get(0);
        assertEquals(Log.VERBOSE, line.type);
        assertEquals("test", line.msg);
    }

    @Test
    public void showNotificationPostsAtOnceAndReplacesUnderSameId() {
        LocalNotificationMgr.showNotification(game, "Round", "Ready", 0, 1);
        LocalNotificationMgr.showNotification(game, "Prize", "Won", R.drawable.notify_icon_small, 2);
        Notification first = assertShown(1, "Round", "Ready");
        // Passing icon 0 falls back to ic_announcement_white_24dp.
        assertEquals(R.drawable.ic_announcement_white_24dp, first.getSmallIcon().getResId());
        assertEquals(R.drawable.notify_icon_small, assertShown(2, "Prize", "Won").getSmallIcon().getResId());
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(Activity.class.getName(), tap.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK means a tap starts the activity in a fresh task and
        // discards the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tap.getFlags());

        LocalNotificationMgr.showNotification(game, "Round", "Again", 0, 1);
        // Reposting under id 1 replaces that notification, so the count stays at 2 instead of 3.
        assertEquals(2, notifications.getActiveNotifications().length);
        assertShown(1, "Round", "Again");
    }

    @Test
    public void scheduleSetsOneAlarmAndShowsTheLatestNotificationWhenItFires() {
        ShadowAlarmManager.setAutoSchedule(true);
        LocalNotificationMgr.scheduleNotification(game, "Tee time", "Old text", 0, 21, 5000);
        // The second call replaces the first alarm. Only id 22 with a 7000 ms delay remains, and
        // nothing happens at 5000 ms.
        LocalNotificationMgr.scheduleNotification(game, "Tee time", "In 10 minutes", 0, 22, 7000);
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf(game.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarms.get(0).getType());
        // The clock has not moved since scheduling, so the trigger time is now plus 7000.
        assertEquals(SystemClock.elapsedRealtime() + 7000, alarms.get(0).getTriggerAtMs());

        // 6999 ms leaves the clock one millisecond short of the trigger, so nothing is posted yet.
        ShadowLooper.idleMainLooper(6999, MILLISECONDS);
        assertEquals(0, notifications.getActiveNotifications().length);
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertEquals(1, notifications.getActiveNotifications().length);
        assertShown(22, "Tee time", "In 10 minutes");
    }

    private Notification assertShown(int id, String title, String text) {
        Notification n = shadowOf(notifications).getNotification(id);
        // Joining title and text into one string puts both fields in a single failure message.
        assertEquals(title + " / " + text, n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
        assertEquals("Notifications", notifications.getNotificationChannel(n.getChannelId()).getName());
        return n;
    }
}
