/*
 * Answers screen-off and boot-completed by starting OverlayActivity, and ignores every other
 * action.
 */
package com.fenbeno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by OverlayService. Puts the card over the lock screen when the screen goes off and
 * on boot.
 */
public class OverlayReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Intent lock = new Intent(context, OverlayActivity.class);
            // A receiver's context is not an activity, so starting one from it needs a new task.
            lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lock);
        }
    }
}
