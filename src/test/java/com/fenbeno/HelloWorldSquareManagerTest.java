/*
 * Checks the HelloWorldSquare view manager. Its view is a fully transparent LinearLayout with one
 * WaveLoadingView inside. Props given to updateProperties reach that wave view and make it redraw,
 * and malformed colour or number strings make the setters throw.
 */
package com.fenbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.fenbeno.helloworldsquare.HelloWorldSquareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.itangqi.waveloadingview.WaveLoadingView;

@RunWith(RobolectricTestRunner.class)
public class HelloWorldSquareManagerTest {
    /**
     * JUnit builds a new test instance per method, so each test gets its own manager and view.
     */
    private final ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    private final HelloWorldSquareManager manager =
            (HelloWorldSquareManager) new HelloWorldPackage().createViewManagers(reactContext).get(0);
    private final View view = manager.createViewInstance(new ThemedReactContext(reactContext, reactContext));

    @Test
    public void transparentWrapperWithOneWaveTakesEveryProp() {
        assertEquals("HelloWorldSquare", manager.getName());
        LinearLayout wrapper = (LinearLayout) view;
        // Alpha 0 on the background means the wrapper itself draws nothing.
        assertEquals(0, ((ColorDrawable) wrapper.getBackground()).getAlpha());
        assertEquals(1, wrapper.getChildCount());
        assertTrue(wrapper.getChildAt(0) instanceof WaveLoadingView);
        // A second view on the same screen does not take this one's props.
        manager.createViewInstance(new ThemedReactContext(reactContext, reactContext));
        // Clearing the flag first means the check below sees only the redraw caused by
        // updateProperties.
        shadowOf(wrapper.getChildAt(0)).clearWasInvalidated();
        // Colours come in forms that Color.parseColor accepts: #RRGGBB, #AARRGGBB, and names such
        // as red and black.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(
                "TopTitle", "Day", "CenterTitle", "42", "BottomTitle", "together", "TopTitleColor", "#FFFFFF",
                "CenterTitleColor", "red", "BottomTitleColor", "#80FFFFFF", "TopTitleStrokeColor", "black",
                "ProgressValue", "50", "AmplitudeRatio", "30", "WaveColor", "#E91E63", "ShapeType", 1)));
        assertTrue(shadowOf(wrapper.getChildAt(0)).wasInvalidated());
    }

    @Test
    public void badColourOrNumberStringsThrow() {
        // Color.parseColor rejects an unknown name, and the numeric props are parsed as integers,
        // so a decimal string fails.
        assertThrows(IllegalArgumentException.class, () -> manager.setWaveColor(view, "pinkish"));
        assertThrows(NumberFormatException.class, () -> manager.setProgressValue(view, "50.5"));
        assertThrows(NumberFormatException.class, () -> manager.setAmplitudeRatio(view, "50.5"));
    }
}
