/*
 * Runs LocalNotificationMgr under Robolectric the way the game would call it. It writes a log
 * line, posts one notification at once and schedules a second for 60 seconds later. It then prints
 * the active notifications before and after moving the main looper past that alarm. ShadowLog
 * output goes to standard out, so the manager's log lines appear next to the printed lists.
 */
package com.valletra.commongamepluginlib;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.calrebex.quickgolf.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Stand-in for the game (Unity, not rebuilt here), run on Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() {
        ShadowLog.stream = System.out;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LocalNotificationMgr.test();
        // Icon 0 gets the library's default small icon, as LocalNotificationMgrTest asserts.
        LocalNotificationMgr.showNotification(game, "Quick golf", "Your round is ready", 0, 1);
        // Auto-scheduling must be on before the alarm is set, so that idling the looper delivers
        // the alarm's intent.
        ShadowAlarmManager.setAutoSchedule(true);
        LocalNotificationMgr.scheduleNotification(game, "Tee time", "Tee off now", R.drawable.notify_icon_small, 2, 60000);
        print(game);
        // 61 seconds is one second past the 60000 ms delay, so the second printout should also
        // list id 2.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        print(game);
    }

    private static void print(Activity game) {
        System.out.println("Notifications at " + SystemClock.elapsedRealtime() + " ms:");
        for (StatusBarNotification shown : game.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = shown.getNotification();
            // The icon is printed by resource entry name rather than as a raw integer id.
            System.out.println("  " + shown.getId() + ": " + n.extras.get(Notification.EXTRA_TITLE) + " / "
                    + n.extras.get(Notification.EXTRA_TEXT) + " / "
                    + game.getResources().getResourceEntryName(n.getSmallIcon().getResId()));
        }
    }
}
