/*
 * Checks the days notification through the module. Starting it posts one notification with both
 * nicknames and the day count, and an update after a nickname change rewrites it in place.
 * Stopping clears isStartNotifi and stops the service, and destroying the service removes the
 * notification. When the feature was never started, an update posts nothing.
 */
package com.fenbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fenbeno.helloworld.HelloWorldModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private String shown() {
        // Exactly one notification is expected, so an update must replace the notification rather
        // than add one.
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void startUpdateAndStopTheDaysNotification() {
        HelloWorldModule module = HelloWorldModuleTest.module();
        module.saveData("timestamp", LockScreenTest.daysAgo(5));
        module.saveData("keyNickname1", "Minh");
        module.saveData("keyNickname2", "Lan");
        module.startServiceNotification();
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class,
                LockScreenTest.nextStarted(NotificationService.class)).create().startCommand(0, 1);
        // 5 × 86400 seconds plus the few seconds elapsed divide to 5 whole days.
        assertEquals("Minh ♥ Lan / 5 days together", shown());

        module.saveData("keyNickname2", "Mai");
        module.updateNotification();
        assertEquals("Minh ♥ Mai / 5 days together", shown());

        module.stopServiceNotification();
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(app.getSharedPreferences("widget_Love", Context.MODE_PRIVATE).getBoolean("isStartNotifi", true));
        // Robolectric only records the stop, so the test destroys the service itself for onDestroy
        // to cancel id 2.
        service.destroy();
        assertEquals(0, notifications.size());
    }

    @Test
    public void updateWhileOffPostsNothing() {
        // Fresh preferences hold no isStartNotifi, which reads as false.
        HelloWorldModuleTest.module().updateNotification();
        assertEquals(0, notifications.size());
    }
}
