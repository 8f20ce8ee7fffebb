/*
 * Runs the app once under Robolectric. It stores a start time and two nicknames through the
 * helloworld module, starts the lock, runs the queued OverlayService and sends screen-off so that
 * the card opens. It then does the same for the days notification, and finally lays out a
 * HelloWorldSquare view at 200 by 200 and draws it. Each step takes an intent that the step before
 * it queued, so the order of calls matters.
 */
package com.fenbeno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.fenbeno.helloworld.HelloWorldModule;
import com.fenbeno.helloworldsquare.HelloWorldSquareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Does the hosts' part: React Native's calls from JavaScript, and Android's delivery of the
 * started services and the screen-off broadcast. Prints what the card, the notification and the
 * wave view show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Wrapping the Robolectric application lets the module, the services and the card share
        // the same widget_Love preferences.
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        HelloWorldPackage reactPackage = new HelloWorldPackage();
        HelloWorldModule helloworld = (HelloWorldModule) reactPackage.createNativeModules(reactContext).get(0);

        // JavaScript: the couple met 123 days ago.
        helloworld.saveData("timestamp", String.valueOf(System.currentTimeMillis() / 1000 - 123 * 86400L));
        helloworld.saveData("keyNickname1", "Minh");
        helloworld.saveData("keyNickname2", "Lan");
        helloworld.startServiceLock(2);

        // Android: run the started service, then the screen goes off.
        Robolectric.buildService(OverlayService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered through the main looper, so idling it lets OverlayReceiver
        // start the card before its intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        OverlayActivity card = Robolectric.buildActivity(OverlayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        System.out.println("card: " + card.curhour.getText() + " | " + card.dateString.getText() + " | "
                + card.countDay.getText() + " " + card.myShimmer.getText() + " | " + card.nameBoy.getText()
                + " & " + card.nameGirl.getText() + " | " + card.topTitle.getText() + " / " + card.bottomTitle.getText());

        // The notification below appears only because this call leaves isStartNotifi true.
        helloworld.startServiceNotification();
        Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("notification [" + n.getChannelId() + "]: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }

        // React Native: create a HelloWorldSquare view and set its props.
        HelloWorldSquareManager manager = (HelloWorldSquareManager) reactPackage.createViewManagers(reactContext).get(0);
        View square = manager.createViewInstance(new ThemedReactContext(reactContext, app));
        // Each key reaches the manager's setter of that name. Number props are strings that the
        // setters parse as integers.
        manager.updateProperties(square, new ReactStylesDiffMap(JavaOnlyMap.of(
                "TopTitle", "Day", "CenterTitle", "123", "BottomTitle", "together",
                "ProgressValue", "23", "WaveColor", "#E91E63", "ShapeType", 1)));
        View wave = ((ViewGroup) square).getChildAt(0);
        // Nothing else lays the view out. Without measure and layout its size stays 0, and
        // WaveLoadingView.onDraw returns before drawing.
        square.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        square.layout(0, 0, 200, 200);
        Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes Robolectric rasterise for real, so the pixels read below show
        // what was drawn.
        square.draw(new Canvas(drawn));
        int waveRows = 0;
        for (int y = 0; y < 200; y++) {
            // Only exact colour matches count, so anti-aliased edges and any title text drawn over
            // the column are left out.
            waveRows += drawn.getPixel(100, y) == Color.parseColor("#E91E63") ? 1 : 0;
        }
        System.out.println("HelloWorldSquare: " + wave.getClass().getSimpleName() + " " + wave.getWidth() + "x"
                + wave.getHeight() + ", wave colour in " + waveRows + " of 200 rows of its middle column");
    }
}
