/*
 * Checks the helloworld module as React Native receives it from the package. saveData writes into
 * the widget_Love preferences, the bridge name is helloworld, and SHORT and LONG are 0 and 1, the
 * values of Toast's length constants. show raises a toast with fixed text.
 */
package com.fenbeno;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.fenbeno.helloworld.HelloWorldModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelloWorldModuleTest {
    /** The module as React Native gets it from the package. */
    static HelloWorldModule module() {
        // The other tests share this helper, so they all get a new module over the Robolectric
        // application in the same way.
        return (HelloWorldModule) new HelloWorldPackage()
                .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);
    }

    @Test
    public void saveDataStoresInWidgetLove() {
        module().saveData("keyNickname1", "Minh");
        assertEquals("Minh", RuntimeEnvironment.getApplication()
                .getSharedPreferences("widget_Love", Context.MODE_PRIVATE).getString("keyNickname1", null));
    }

    @Test
    public void nameConstantsAndToast() {
        HelloWorldModule module = module();
        assertEquals("helloworld", module.getName());
        assertEquals(0, module.getConstants().get("SHORT"));
        assertEquals(1, module.getConstants().get("LONG"));
        module.show();
        assertEquals("helllo", ShadowToast.getTextOfLatestToast());
    }
}
