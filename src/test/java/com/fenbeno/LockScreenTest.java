/*
 * Follows the lock-screen card from JavaScript to the screen. The module starts OverlayService,
 * whose receiver opens the card on screen-off. The card fills one of two layouts from the
 * widget_Love preferences and falls back to layout text for unset or empty values. It closes only
 * on a right swipe, and on opening it either asks for the overlay permission or starts the
 * service. Robolectric gives each test a fresh application, so each test writes the keys it needs
 * before building the card.
 */
package com.fenbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.fenbeno.helloworld.HelloWorldModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.itangqi.waveloadingview.WaveLoadingView;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("widget_Love", Context.MODE_PRIVATE);

    /**
     * Epoch seconds as a string, the form the module stores under timestamp; for example, 3 days
     * gives now − 259200.
     */
    static String daysAgo(int days) {
        return String.valueOf(System.currentTimeMillis() / 1000 - days * 86400L);
    }

    /** Asserts that the next service that was started is of this class, and gives its intent. */
    static Intent nextStarted(Class<?> service) {
        // Each call pops the oldest queued start, so calls must follow the order in which the
        // services were started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private OverlayActivity card() {
        // Built without an intent. setup runs create, start and resume, so the views are filled
        // from whatever the preferences hold at that moment.
        return Robolectric.buildActivity(OverlayActivity.class).setup().get();
    }

    @Test
    public void startServiceLockPutsTheCardUpOnScreenOff() {
        HelloWorldModule module = HelloWorldModuleTest.module();
        module.startServiceLock(2);
        assertTrue(prefs.getBoolean("isStart", false));
        assertEquals(2, prefs.getInt("type_lock", 0));
        ServiceController<OverlayService> service =
                Robolectric.buildService(OverlayService.class, nextStarted(OverlayService.class)).create().startCommand(0, 1);
        // A foreground notification shows that the service went foreground when it started.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // Screen-on is not handled, so no activity is queued.
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals(OverlayActivity.class.getName(), card.getComponent().getClassName());
        assertTrue((card.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        module.stopServiceLock();
        assertFalse(prefs.getBoolean("isStart", true));
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private static int avatarWidth(ImageView avatar) {
        return ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void layoutOneShowsClockDateDaysAndImages() throws Exception {
        HelloWorldModule module = HelloWorldModuleTest.module();
        module.saveData("timestamp", daysAgo(3));
        // A 48 px image as a stored avatar and background; the other avatar is the 64 px placeholder.
        String image = Base64.encodeToString(app.getResources().openRawResource(R.mipmap.ic_launcher_round).readAllBytes(), 0);
        module.saveData("avatar1", image);
        module.saveData("background", image);
        OverlayActivity card = card();
        // Two digits, a spaced colon and two digits; the exact time is not checked.
        assertTrue(card.curhour.getText().toString().matches("\\d\\d : \\d\\d"));
        // English day and month names, with the literal word month between the day and the month
        // number.
        assertEquals(new SimpleDateFormat("EEE, dd 'month' MM", Locale.ENGLISH).format(new Date()), card.dateString.getText().toString());
        assertEquals("3", card.countDay.getText().toString());
        // The card's avatar bitmap is 8 px wider than its source. The stored icon's 48 px becomes
        // 56, and avatar2 falls back to the 64 px placeholder, which becomes 72.
        assertEquals(48 + 8, avatarWidth(card.avatar1));
        assertEquals(64 + 8, avatarWidth(card.avatar2));
        assertTrue(card.viewlockscreen.getBackground() instanceof BitmapDrawable);
        // type_lock is unset here, so the card uses layout one, which has no top title and leaves
        // this field null.
        assertNull(card.topTitle);
    }

    @Test
    public void layoutTwoShowsNamesTitlesAndWave() {
        HelloWorldModule module = HelloWorldModuleTest.module();
        module.saveData("timestamp", daysAgo(250));
        module.saveData("keyNickname1", "Minh");
        module.saveData("keyNickname2", "Lan");
        module.saveData("toptitle", "Since");
        module.saveData("bottomTitle", "Forever us");
        // The type is written directly, because startServiceLock would also start the service.
        prefs.edit().putInt("type_lock", 2).commit();
        OverlayActivity card = card();
        assertEquals("250", card.countDay.getText().toString());
        assertEquals("Minh & Lan", card.nameBoy.getText() + " & " + card.nameGirl.getText());
        assertEquals("Since / Forever us", card.topTitle.getText() + " / " + card.bottomTitle.getText());
        assertTrue(card.findViewById(R.id.waveLoadingView) instanceof WaveLoadingView);
    }

    @Test
    public void unsetOrEmptyValuesKeepTheLayoutText() {
        assertEquals("0", card().countDay.getText().toString());

        HelloWorldModule module = HelloWorldModuleTest.module();
        // A string from the bridge is a new object, not the interned literal.
        module.saveData("timestamp", new String(""));
        module.saveData("keyNickname2", new String(""));
        module.saveData("avatar1", new String(""));
        // An empty timestamp still counts 0 rather than failing to parse. An empty nickname shows
        // the resource name, and an empty avatar shows the 64 px placeholder.
        assertEquals("0", card().countDay.getText().toString());
        prefs.edit().putInt("type_lock", 2).commit();
        OverlayActivity card = card();
        assertEquals("0", card.countDay.getText().toString());
        assertEquals(app.getString(R.string.name_girl), card.nameGirl.getText().toString());
        assertEquals(64 + 8, avatarWidth(card.avatar1));
    }

    /**
     * Down, a move halfway, then up within 40 ms at one height. That covers 390 px horizontally,
     * far faster than 100 px/s, with no vertical drift.
     */
    private static void fling(OverlayActivity card, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        card.closeLockScreen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        card.closeLockScreen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        card.closeLockScreen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void onlyARightSwipeClosesTheCard() {
        OverlayActivity card = card();
        // Returning true marks Back as consumed, and the card stays open.
        assertTrue(card.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // A leftward fling: diffX is -390, below the 100 px threshold.
        fling(card, 400, 10);
        assertFalse(card.isFinishing());
        fling(card, 10, 400);
        assertTrue(card.isFinishing());
    }

    @Test
    public void overlayPermissionDecidesSettingsOrService() {
        // Without the permission the card sends the user to the overlay settings page for this
        // package and starts no service. With the permission it starts OverlayService.
        ShadowSettings.setCanDrawOverlays(false);
        card();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.fenbeno", settings.getDataString());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        card();
        nextStarted(OverlayService.class);
    }

    @Test
    public void destroyedServiceRestartsOnlyWhileIsStart() {
        // The three cases are true, false and the key absent; only true may restart the service.
        for (Boolean isStart : new Boolean[] {true, false, null}) {
            if (isStart == null) {
                prefs.edit().remove("isStart").commit();
            } else {
                prefs.edit().putBoolean("isStart", isStart).commit();
            }
            // Destroying the service runs onDestroy, which restarts the service while isStart is
            // true. Idling then runs anything it posted.
            Robolectric.buildService(OverlayService.class).create().startCommand(0, 1).destroy();
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(isStart)) {
                nextStarted(OverlayService.class);
            } else {
                // The true case popped its own restart intent, so this check sees only what the
                // current case started.
                assertNull(shadowOf(app).getNextStartedService());
            }
        }
    }
}
