/*
 * Exposes to React Native, under the module name "helloworld", methods that write values into the
 * app-private "widget_Love" preferences file and start or stop two services. Each start or stop
 * method first records its state ("isStart" plus "type_lock", or "isStartNotifi") and then sends
 * an explicit intent for the matching service class, so the stored flag follows the last request
 * made from JS. It also exports two toast-duration constants and can show a short toast.
 */
package com.fenbeno.helloworld;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.fenbeno.NotificationService;
import com.fenbeno.OverlayService;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class HelloWorldModule  extends ReactContextBaseJavaModule {
  private static final String DURATION_SHORT_KEY = "SHORT";
  private static final String DURATION_LONG_KEY = "LONG";
  public static final String SHARED_PREFS = "widget_Love";
  public static final String TEXT = "text";
  /**
   * Opened once in the constructor and shared by every method below, so all keys they write go to
   * the same "widget_Love" file.
   */
  private SharedPreferences sharedPreferences;
  private String text = "helllo";

  public HelloWorldModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // MODE_PRIVATE keeps the file readable only by processes running as this app.
    sharedPreferences = reactContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
  }

  @Override
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    // JS reads these as constants on the module: SHORT maps to Toast.LENGTH_SHORT (0) and LONG to
    // Toast.LENGTH_LONG (1).
    constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
    constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
    return constants;
  }

  @Override
  public String getName() {
    return "helloworld";
  }

  @ReactMethod
  public void show() {
    // Always uses the short duration and the text field, which no method here changes, so JS
    // cannot choose the message or the length.
    Toast.makeText(getReactApplicationContext(), text, Toast.LENGTH_SHORT).show();
  }

  @ReactMethod
  public void saveData(String key, String value) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(key, value);
    // apply() updates the in-memory preferences at once and writes to disk in the background; a
    // null value is treated like remove(key).
    editor.apply();
  }

  @ReactMethod
  public void updateNotification () {
    // Hands the application context, not an activity, to a static method on NotificationService.
    NotificationService.UpdateNotification(getReactApplicationContext());
  }

  @ReactMethod
  public void startServiceLock(int select) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // The flags are applied before the intent is sent, so they are already in the in-memory
    // preferences when the service is asked to start; select is stored as given, with no range
    // check.
    editor.putBoolean("isStart", true);
    editor.putInt("type_lock", select);
    editor.apply();
    Intent intent = new Intent(getReactApplicationContext(), OverlayService.class);
    getReactApplicationContext().startService(intent);
  }

  @ReactMethod
  public void stopServiceLock() {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean("isStart", false);
    editor.apply();
    Intent intent = new Intent(getReactApplicationContext(), OverlayService.class);
    // stopService returns false when the service is not running, and that result is ignored, so
    // repeated calls only rewrite the flag.
    getReactApplicationContext().stopService(intent);
  }

  @ReactMethod
  public void startServiceNotification() {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean("isStartNotifi", true);
    editor.apply();
    Intent intent = new Intent(getReactApplicationContext(), NotificationService.class);
    getReactApplicationContext().startService(intent);
  }

  @ReactMethod
  public void stopServiceNotification() {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean("isStartNotifi", false);
    editor.apply();
    Intent intent = new Intent(getReactApplicationContext(), NotificationService.class);
    getReactApplicationContext().stopService(intent);
  }

}
