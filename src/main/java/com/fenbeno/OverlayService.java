/*
 * Keeps a service running that listens for screen on, screen off and boot broadcasts through an
 * OverlayReceiver registered in onCreate and unregistered in onDestroy. On API 26 and up it runs
 * in the foreground under a minimal-importance notification channel. onStartCommand asks to be
 * recreated after a kill, and onDestroy hands off to OverlayRestartService when "isStart" holds.
 */
package com.fenbeno;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class OverlayService extends Service {
    /**
     * One receiver instance, so onDestroy unregisters the same object onCreate registered.
     */
    private OverlayReceiver overlayReceiver = new OverlayReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after it is killed, running onCreate
        // again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Once per service instance, so a repeated start request does not register the receiver again.
        registerOverlayReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "notification_channel_1", "Been Together Lock Screen", NotificationManager.IMPORTANCE_MIN);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            // Needed after startForegroundService on API 26 and up; the notification id must be
            // non-zero.
            startForeground(1, new NotificationCompat.Builder(this, "notification_channel_1")
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setAutoCancel(true)
                    .build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered on this context, so it must be unregistered here too
        try {
            unregisterReceiver(overlayReceiver);
        } catch (IllegalArgumentException ignored) {
            // never registered
        }
        SharedPreferences sharedpref = getSharedPreferences("widget_Love", Context.MODE_PRIVATE);
        // Defaults to true here, so the broadcast goes out; OverlayRestartService reads the same
        // key with default false and then does not restart.
        boolean isStart = sharedpref.getBoolean("isStart", true);

        if (isStart) {
            Intent intent = new Intent();
            intent.setClass(this, OverlayRestartService.class);
            sendBroadcast(intent);
        }
    }

    private void registerOverlayReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);

        registerReceiver(overlayReceiver, intentFilter);
    }
}
