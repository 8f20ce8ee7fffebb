/*
 * Receives the broadcast OverlayService sends from onDestroy and starts it again only when
 * "isStart" is true, a missing key counting as false; from API 26 it uses startForegroundService,
 * which OverlayService meets by calling startForeground in onCreate.
 */
package com.fenbeno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class OverlayRestartService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedpref = context.getSharedPreferences("widget_Love", Context.MODE_PRIVATE);
        boolean isStart = sharedpref.getBoolean("isStart", false);
        if (isStart) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, OverlayService.class));
            } else {
                context.startService(new Intent(context, OverlayService.class));
            }
        }
    }
}
