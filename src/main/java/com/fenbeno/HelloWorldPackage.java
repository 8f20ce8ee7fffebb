/*
 * Hands React Native its native code as one-element lists, which is why every caller here takes
 * get(0). The list holds a module built on the given context and a view manager that does not use
 * that context.
 */
package com.fenbeno;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.fenbeno.helloworld.HelloWorldModule;
import com.fenbeno.helloworldsquare.HelloWorldSquareManager;

import java.util.Collections;
import java.util.List;

/**
 * What a React Native app adds to its package list: the "helloworld" module and the
 * "HelloWorldSquare" view manager.
 */
public class HelloWorldPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module is built on each call, so each caller gets its own.
        return Collections.<NativeModule>singletonList(new HelloWorldModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new HelloWorldSquareManager());
    }
}
