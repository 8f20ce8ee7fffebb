/*
 * Posts one ongoing notification, under id 2, showing the two stored nicknames and the whole days
 * since the stored timestamp. It reads the widget_Love preferences anew each time. onStartCommand
 * posts it, UpdateNotification can also be called with any Context while no service runs, and
 * onDestroy removes it.
 */
package com.fenbeno;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Keeps an ongoing notification with the couple's day count and nicknames while "isStartNotifi"
 * is true.
 */
public class NotificationService extends Service {
    private static final String CHANNEL_ID = "notification_channel_2";
    // OverlayService posts under id 1.
    private static final int NOTIFICATION_ID = 2;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UpdateNotification(this);
        // The system recreates a killed service and calls onStartCommand again, possibly with a
        // null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Only id 2 is cancelled, so OverlayService's notification stays.
        manager.cancel(NOTIFICATION_ID);
    }

    /**
     * Posts the notification from what is stored now, replacing an earlier one. Posts nothing
     * while "isStartNotifi" is false.
     */
    public static void UpdateNotification(Context context) {
        SharedPreferences sharedpref = context.getSharedPreferences("widget_Love", Context.MODE_PRIVATE);
        if (!sharedpref.getBoolean("isStartNotifi", false)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O on. Repeating the creation on every update is allowed for
        // an existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // Whole days since "timestamp" (seconds), as the lock card counts them.
        long now = System.currentTimeMillis() / 1000;
        String timestamp = sharedpref.getString("timestamp", now + "");
        // A missing key falls back to now and an empty value gives 0, so both show 0 days.
        // Division truncates: 5 × 86400 + 100 seconds gives 5. A non-numeric value makes
        // Long.parseLong throw.
        long days = timestamp.isEmpty() ? 0 : (now - Long.parseLong(timestamp)) / 86400;
        String nickname1 = sharedpref.getString("keyNickname1", context.getString(R.string.name_boy));
        String nickname2 = sharedpref.getString("keyNickname2", context.getString(R.string.name_girl));

        // Reusing the id replaces the earlier notification rather than adding one. Ongoing keeps
        // the user from swiping it away.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(context.getString(R.string.notification_title, nickname1, nickname2))
                .setContentText(context.getString(R.string.notification_text, days))
                .setOngoing(true)
                .build());
    }
}
