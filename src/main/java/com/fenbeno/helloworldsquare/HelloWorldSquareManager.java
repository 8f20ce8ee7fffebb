/*
 * Provides a React Native view, registered as "HelloWorldSquare", that wraps a circular wave
 * progress view from the WaveLoadingView library inside a transparent LinearLayout.
 * createViewInstance builds the wrapper and its child with fixed title sizes, border width,
 * colours and a 2000 ms animation. Each @ReactProp setter then reaches the child through wave(),
 * which takes the wrapper's first child, and forwards the JS value. Colour strings and numeric
 * strings are parsed on the way, so a malformed value throws inside the setter instead of being
 * ignored.
 */
package com.fenbeno.helloworldsquare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import me.itangqi.waveloadingview.WaveLoadingView;

public class HelloWorldSquareManager extends SimpleViewManager<View> {

  public static final String REACT_CLASS = "HelloWorldSquare";
  /**
   * Overwritten on every createViewInstance call, so with several views on screen these hold only
   * the most recently created one; the setters rely on the view argument instead.
   */
  private ThemedReactContext mContext;
  private LinearLayout mview;

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public View createViewInstance(ThemedReactContext context) {
    mContext = context;
    mview = new LinearLayout(context);
    mview.setBackgroundColor(Color.TRANSPARENT);
    WaveLoadingView waveLoadingView = new WaveLoadingView(context);
    waveLoadingView.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
    waveLoadingView.setBottomTitleSize(20);
    waveLoadingView.setTopTitleSize(24);
    waveLoadingView.setBorderWidth(10);
    waveLoadingView.setWaveColor(Color.GRAY);
    waveLoadingView.setBorderColor(Color.WHITE);
    waveLoadingView.setCenterTitleSize(42);
    waveLoadingView.setTopTitleStrokeWidth(3);
    waveLoadingView.setAnimDuration(2000);
    waveLoadingView.pauseAnimation();
    waveLoadingView.resumeAnimation();
    waveLoadingView.cancelAnimation();
    waveLoadingView.startAnimation();
    // The wave view must stay the wrapper's first child, because wave() fetches it by index 0.
    mview.addView(waveLoadingView);
    return mview;
  }

  @ReactProp(name = "exampleProp")
  public void setExampleProp(View view, String text) {
  }

  @ReactProp(name = "ShapeType")
  public void setShapeType(View view, int currentSelect) {
    // Passes the JS integer through unchanged to the library's setShapeType2.
    wave(view).setShapeType2(currentSelect);
  }
  @ReactProp(name = "TopTitle")
  public void setTopTitle(View view, String topTitle) {
   wave(view).setTopTitle(topTitle);
  }
  @ReactProp(name = "CenterTitle")
  public void setCenterTitle(View view, String centerTitle) {
    wave(view).setCenterTitle(centerTitle);
  }
  @ReactProp(name = "BottomTitle")
  public void setBottomTitle(View view, String bottomTitle) {
    wave(view).setBottomTitle(bottomTitle);
  }
  @ReactProp(name = "TopTitleColor")
  public void setTopTitleColor(View view, String TopTitleColor) {
    // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a few colour names such as "red";
    // anything else throws IllegalArgumentException. The same holds for every colour prop below.
    wave(view).setTopTitleColor(Color.parseColor(TopTitleColor));
  }
  @ReactProp(name = "BottomTitleColor")
  public void setBottomTitleColor(View view, String BottomTitleColor) {
    wave(view).setBottomTitleColor(Color.parseColor(BottomTitleColor));
  }
  @ReactProp(name = "CenterTitleColor")
  public void setCenterTitleColor(View view, String CenterTitleColor) {
    wave(view).setCenterTitleColor(Color.parseColor(CenterTitleColor));
  }

  @ReactProp(name = "ProgressValue")
  public void setProgressValue(View view, String progressValue) {
    // The progress arrives as a string, e.g. "75" becomes 75, while "75.5" or an empty string
    // throws NumberFormatException.
    wave(view).setProgressValue(Integer.parseInt(progressValue));
  }
  @ReactProp(name = "AmplitudeRatio")
  public void setAmplitudeRatio(View view, String AmplitudeRatio) {
    // Parsed as an integer like the progress, so a fractional ratio string such as "0.5" throws
    // NumberFormatException instead of being rounded.
    wave(view).setAmplitudeRatio(Integer.parseInt(AmplitudeRatio));
  }
  @ReactProp(name = "WaveColor")
  public void setWaveColor(View view, String WaveColor) {
    // One prop drives both the wave and the border colour, replacing the white border set at
    // creation.
    wave(view).setWaveColor(Color.parseColor(WaveColor));
    wave(view).setBorderColor(Color.parseColor(WaveColor));
  }
  @ReactProp(name = "TopTitleStrokeColor")
  public void setTopTitleStrokeColor(View view, String TopTitleStrokeColor) {
    wave(view).setTopTitleStrokeColor(Color.parseColor(TopTitleStrokeColor));
  }

  /** The wave view inside the wrapper that React Native sets the prop on. */
  private static WaveLoadingView wave(View view) {
    // Throws ClassCastException if the view is not the LinearLayout built in createViewInstance or
    // its first child is not the wave view.
    return (WaveLoadingView) ((ViewGroup) view).getChildAt(0);
  }

  private void overrideFonts(final Context context, final View v) {
    try {
      if (v instanceof ViewGroup) {
        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {
          overrideFonts(context, vg.getChildAt(i));
        }
      } else if (v instanceof TextView) {
        ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "RixLoveFool.ttf"));
      }
    } catch (Exception e) {
    }
  }

}
