/*
 * Builds local notifications that reopen the calling activity, and either posts them at once or
 * has AlarmManager post them later. showNotification and scheduleNotification share the same
 * steps: choose an icon, build a relaunch intent for the caller's own class, then build the
 * Notification on the "Notifications" channel. For a delayed post, the built Notification and its
 * id travel as extras on a broadcast to this same class, and onReceive reads them back and posts
 * them.
 */
package com.valletra.commongamepluginlib;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.calrebex.quickgolf.resources.R;

public class LocalNotificationMgr extends BroadcastReceiver {

    public LocalNotificationMgr()
    {
    }

    public static void test() {
        Log.v("LocalNotificationMgr", "test");
    }

    @RequiresApi (api = Build.VERSION_CODES.HONEYCOMB)
    public static void showNotification(Context activity, String title, String text, int notificationIconResId, int notificationId)
    {
        Log.v("LocalNotificationMgr", "showNotification: " + title + " / " + text);
        // A zero or negative id falls back to the default icon, so passing 0 means "use the
        // default".
        int icon = notificationIconResId <= 0 ? getDefaultNotificationIcon() : notificationIconResId;
        Intent targetIntent = getIntentFromActivity(activity);
        Notification n = getNotification(activity, title, text, icon, targetIntent, "Notifications");
        displayNotification(activity, n, notificationId);
    }

    /**
     * Unlike showNotification, nothing is posted now; the finished Notification is stored in the
     * alarm's broadcast intent until the alarm fires.
     */
    public static void scheduleNotification(Context activity, String title, String text, int notificationIconResId, int notificationId, long msDelay)
    {
        Log.v("LocalNotificationMgr", "scheduleNotification: " + title + " / " + text + " / " + msDelay + "ms");
        int icon = notificationIconResId <= 0 ? getDefaultNotificationIcon() : notificationIconResId;
        Intent targetIntent = getIntentFromActivity(activity);
        Notification n = getNotification(activity, title, text, icon, targetIntent, "Notifications");
        Intent intent = new Intent(activity, LocalNotificationMgr.class);
        intent.putExtra("EXTRA_NOTIFICATION", n);
        intent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
        AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Every schedule builds the same PendingIntent (request code 0, and extras are ignored
        // when intents are matched), so a new alarm replaces any alarm still pending.
        // FLAG_UPDATE_CURRENT puts the new extras into that PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME_WAKEUP counts from boot, so changes to the wall clock do not move the
        // alarm, and the alarm wakes the device. For example, msDelay 60000 fires about a minute
        // after this call. On API 19 and later, set() is inexact, so the alarm may fire somewhat
        // later.
        mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + msDelay, pendingIntent);
    }

    private static int getDefaultNotificationIcon()
    {
        return R.drawable.ic_announcement_white_24dp;
    }

    private static Intent getIntentFromActivity(Context activity)
    {
        // The target is the runtime class of the Context passed in, so tapping reopens that same
        // activity. NEW_TASK with CLEAR_TASK discards the existing task and starts it fresh.
        Intent targetIntent = new Intent(activity, activity.getClass());
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                              Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return targetIntent;
    }

    private static Notification getNotification(Context activity, String title, String text, int iconResId, Intent targetIntent, String channelID)
    {
        Log.v("LocalNotificationMgr", "getNotification: " + title + " / " + text);
        // Android 8+ posts only to a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(channelID, channelID, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity, channelID);
        mBuilder.setSmallIcon(iconResId);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        // Tapping the notification fires the relaunch intent built by getIntentFromActivity.
        mBuilder.setContentIntent(PendingIntent.getActivity(activity, 0, targetIntent, PendingIntent.FLAG_IMMUTABLE));
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        return mBuilder.build();
    }

    private static void displayNotification(Context context, Notification notification, int notificationId)
    {
        Log.v("LocalNotificationMgr", "displayNotification: id = " + notificationId);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posting with an id that is already showing replaces that notification instead of adding
        // a second one.
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("LocalNotificationMgr", "onReceive: " + intent.toString());
        Notification notification = intent.getParcelableExtra("EXTRA_NOTIFICATION");
        // The id must match the key written in scheduleNotification. If the extra is absent, the
        // id defaults to 0.
        int notificationId = intent.getIntExtra("EXTRA_NOTIFICATION_ID", 0);
        displayNotification(context, notification, notificationId);
    }
}
