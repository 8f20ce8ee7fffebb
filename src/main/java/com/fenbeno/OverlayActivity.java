/*
 * Shows a custom lock screen for two people: the clock, the date, a day counter since a stored
 * timestamp, two circular avatars and an optional background, all read from the "widget_Love"
 * preferences. onCreate picks one of two layouts by the stored "type_lock", binds the views, then
 * fills them through updateClock_1 or updateClock_2, which both use getCroppedBitmap for the
 * avatars. It then starts a shimmer animation, starts OverlayService once overlay drawing is
 * allowed, and closes itself on a right swipe over the button. The window stays on and shows over
 * the keyguard, and Back is swallowed.
 */
package com.fenbeno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import me.itangqi.waveloadingview.WaveLoadingView;

public class OverlayActivity extends Activity {
    /**
     * Request code passed with the overlay-permission settings screen in
     * checkDrawOverlayPermission.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    public ImageView avatar1, avatar2;
    /**
     * topTitle, bottomTitle, nameBoy and nameGirl are bound only for the second layout, so they
     * stay null while type_lock is 1, and updateClock_1 must not touch them.
     */
    public TextView curhour, dateString, countDay, nameBoy, nameGirl, topTitle, bottomTitle;
    public RelativeLayout viewlockscreen;
    public ShimmerTextView myShimmer;
    /**
     * Value 1 selects screen_lock_layout and updateClock_1; any other value selects
     * screen_lock_layout_1 and updateClock_2.
     */
    public int type_lock = 1;
    public Button closeLockScreen;
    public Shimmer shimmer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the screen on and show over the keyguard
        final Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Get type of lock
        SharedPreferences sharedpref = getSharedPreferences("widget_Love", Context.MODE_PRIVATE);
        // A missing key falls back to 1, the first layout.
        type_lock = sharedpref.getInt("type_lock", 1);
        if (type_lock == 1) {
            setContentView(R.layout.screen_lock_layout);
            curhour = (TextView) findViewById(R.id.tvAM);
            dateString = (TextView) findViewById(R.id.tvDate);
            countDay = (TextView) findViewById(R.id.tvDayCounter);
            avatar1 = (ImageView) findViewById(R.id.ivAvaBoy);
            avatar2 = (ImageView) findViewById(R.id.ivAvaGirl);
            myShimmer = (ShimmerTextView) findViewById(R.id.shimmer_tv);
            closeLockScreen = (Button) findViewById(R.id.button);
            viewlockscreen = (RelativeLayout)findViewById(R.id.root);
            // Update Time and counter
            updateClock_1(sharedpref);

        } else {
            // Same ids as the first layout plus the title and name views, which only updateClock_2
            // fills.
            setContentView(R.layout.screen_lock_layout_1);
            curhour = (TextView) findViewById(R.id.tvAM);
            dateString = (TextView) findViewById(R.id.tvDate);
            countDay = (TextView) findViewById(R.id.tvDayCounter);
            avatar1 = (ImageView) findViewById(R.id.ivAvaBoy);
            avatar2 = (ImageView) findViewById(R.id.ivAvaGirl);
            topTitle = (TextView) findViewById(R.id.tvTopTitle);
            bottomTitle = (TextView) findViewById(R.id.tvBottomTitle);
            nameBoy = (TextView) findViewById(R.id.ivNameBoy);
            nameGirl = (TextView) findViewById(R.id.ivNameGirl);
            myShimmer = (ShimmerTextView) findViewById(R.id.shimmer_tv);
            closeLockScreen = (Button)findViewById(R.id.button);
            viewlockscreen = (RelativeLayout)findViewById(R.id.root);
            // Update Time and counter
            updateClock_2(sharedpref);
        }

        // Must run after the layout branch, since myShimmer is bound there; onDestroy cancels it.
        shimmer = new Shimmer();
        shimmer.start(myShimmer);

        // The service start sits inside this check, so on API 23 and up without overlay permission
        // the service is not started here and the settings screen opens instead.
        checkDrawOverlayPermission();
        // Since onKeyDown swallows Back, this right swipe over the button is the close path this
        // class offers; finish() ends the activity and leads to onDestroy.
        closeLockScreen.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                OverlayActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back so the default handling cannot finish the lock screen;
        // every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Below API 23 overlay permission is granted at install, so the service starts at once; from
     * 23 on it starts only if Settings.canDrawOverlays is already true, otherwise the app's own
     * overlay-permission page opens, addressed by a "package:" URI.
     */
    public void checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //If the draw over permission is not available open the settings screen
            //to grant the permission.
            if (!Settings.canDrawOverlays(this)) {
                String pkg = getPackageName();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + pkg));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                startService(new Intent(OverlayActivity.this, OverlayService.class));
            }
        } else {
            startService(new Intent(OverlayActivity.this, OverlayService.class));
        }
    }

    /**
     * Fills the first layout: time, date, day counter, background, both avatars and the font. It
     * reads only from the given preferences and runs once per onCreate, so the clock shows the
     * time the screen opened.
     */
    public void updateClock_1(SharedPreferences sharedpref) {

        GregorianCalendar c = new GregorianCalendar();
        int hour = c.get(GregorianCalendar.HOUR_OF_DAY);
        int min = c.get(GregorianCalendar.MINUTE);
        int date = c.get(GregorianCalendar.DAY_OF_MONTH);
        int month = c.get(GregorianCalendar.MONTH);

        String hourString = "";
        String minString = "";
        String dateRes = "";
        String monthRes = "";

        String week = "";

        // DAY_OF_WEEK is mapped to a localized day-name string resource.
        int wday = c.get(GregorianCalendar.DAY_OF_WEEK);
        if (wday == Calendar.MONDAY) week = getResources().getString(R.string.Mon);
        if (wday == Calendar.TUESDAY) week = getResources().getString(R.string.Tue);
        if (wday == Calendar.WEDNESDAY) week = getResources().getString(R.string.Wed);
        if (wday == Calendar.THURSDAY) week = getResources().getString(R.string.Thu);
        if (wday == Calendar.FRIDAY) week = getResources().getString(R.string.Fri);
        if (wday == Calendar.SATURDAY) week = getResources().getString(R.string.Sat);
        if (wday == Calendar.SUNDAY) week = getResources().getString(R.string.Sun);


        // Set Date and Month
        if (date < 10) {
            dateRes = "0" + date;
        } else {
            dateRes = "" + date;
        }
        // Calendar.MONTH counts from 0, so January becomes 1 here before padding.
        month = month + 1;
        if (month < 10) {
            monthRes = "0" + month;
        } else {
            monthRes = "" + month;
        }
        if (hour < 10) {
            hourString = hourString + "0";
        }
        hourString = hourString + hour;
        if (min < 10) {
            minString = minString + "0";
        }
        minString = minString + min;
        curhour.setText(hourString + " : " + minString);

        dateString.setText(week + ", " + dateRes + " " + getString(R.string.month) + " " + monthRes);

        // Set Counting days
        Date now = new Date();
        // The stored value is epoch seconds as text. A missing key defaults to the current second,
        // giving 0 days; a stored empty string skips the counter, and any other non-numeric text
        // makes parseInt throw.
        String timestamp = sharedpref.getString("timestamp", now.getTime() / 1000 + "");
        if (!timestamp.isEmpty()) {
            // Whole days elapsed, truncated by integer division: a timestamp 200,000 seconds old
            // gives 200000 / 86400 = 2.
            long dayGet = (now.getTime() / 1000 - Integer.parseInt(timestamp)) / 86400;

            countDay.setText(String.valueOf(dayGet));
        }

        String myAvatar = sharedpref.getString("avatar1", "");
        String loveAvatar = sharedpref.getString("avatar2", "");
        String myBackground = sharedpref.getString("background", "");
        // A saved background is a Base64 string of encoded image bytes, decoded to a bitmap and
        // set on the root view; an empty string leaves the layout's own background.
        if (!myBackground.isEmpty()) {
            byte[] image = Base64.decode(myBackground, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            BitmapDrawable d = new BitmapDrawable(bitmap);
            viewlockscreen.setBackground(d);
        }
        // A saved avatar replaces the built-in male or female placeholder; both paths go through
        // getCroppedBitmap for the round frame. If the bytes do not decode, BitmapFactory returns
        // null, getCroppedBitmap passes null through, and the view is cleared.
        if (!myAvatar.isEmpty()) {
            byte[] image = Base64.decode(myAvatar, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            avatar1.setImageBitmap(getCroppedBitmap(bitmap));
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_avatar_male);
            avatar1.setImageBitmap(getCroppedBitmap(bitmap));
        }

        if (!loveAvatar.isEmpty()) {
            byte[] image = Base64.decode(loveAvatar, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            avatar2.setImageBitmap(getCroppedBitmap(bitmap));
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_avatar_female);
            avatar2.setImageBitmap(getCroppedBitmap(bitmap));
        }
        // set font text
        Typeface myCustomFont = ResourcesCompat.getFont(this, R.font.basefutara);
        // The font is applied in code to each text view this layout binds.
        curhour.setTypeface(myCustomFont);
        dateString.setTypeface(myCustomFont);
        countDay.setTypeface(myCustomFont);
        myShimmer.setTypeface(myCustomFont);
    }

    /**
     * Same clock, date, counter, background and avatar steps as updateClock_1, plus the wave
     * progress, the two nicknames and the top and bottom titles that exist only in the second
     * layout.
     */
    public void updateClock_2(SharedPreferences sharedpref) {

        GregorianCalendar c = new GregorianCalendar();
        int hour = c.get(GregorianCalendar.HOUR_OF_DAY);
        int min = c.get(GregorianCalendar.MINUTE);
        int date = c.get(GregorianCalendar.DAY_OF_MONTH);
        int month = c.get(GregorianCalendar.MONTH);

        String hourString = "";
        String minString = "";
        String dateRes = "";
        String monthRes = "";

        String week = "";

        int wday = c.get(GregorianCalendar.DAY_OF_WEEK);
        if (wday == Calendar.MONDAY) week = getResources().getString(R.string.Mon);
        if (wday == Calendar.TUESDAY) week = getResources().getString(R.string.Tue);
        if (wday == Calendar.WEDNESDAY) week = getResources().getString(R.string.Wed);
        if (wday == Calendar.THURSDAY) week = getResources().getString(R.string.Thu);
        if (wday == Calendar.FRIDAY) week = getResources().getString(R.string.Fri);
        if (wday == Calendar.SATURDAY) week = getResources().getString(R.string.Sat);
        if (wday == Calendar.SUNDAY) week = getResources().getString(R.string.Sun);

        // Set Date and Month
        if (date < 10) {
            dateRes = "0" + date;
        } else {
            dateRes = "" + date;
        }
        month = month + 1;
        if (month < 10) {
            monthRes = "0" + month;
        } else {
            monthRes = "" + month;
        }
        if (hour < 10) {
            hourString = hourString + "0";
        }
        hourString = hourString + hour;
        if (min < 10) {
            minString = minString + "0";
        }
        minString = minString + min;
        curhour.setText(hourString + " : " + minString);

        dateString.setText(week + ", " + dateRes + " " + getString(R.string.month) + " " + monthRes);
        Date now = new Date();
        String timestamp = sharedpref.getString("timestamp", now.getTime() / 1000 + "");
        if (!timestamp.isEmpty()) {
            long dayGet = (now.getTime() / 1000 - Integer.parseInt(timestamp)) / 86400;

            countDay.setText(String.valueOf(dayGet));
            // The wave view is looked up here rather than in onCreate, and only when a counter is
            // shown.
            WaveLoadingView wave_load = (WaveLoadingView) findViewById(R.id.waveLoadingView);
            // The cast binds before %, so the progress is the day count modulo 100: 250 days shows
            // 50, and exactly 100 days shows 0.
            wave_load.setProgressValue((int) dayGet % 100);
            wave_load.setBorderWidth(5);
            wave_load.setAmplitudeRatio(60);
            wave_load.setAnimDuration(1000);
            wave_load.pauseAnimation();
            wave_load.resumeAnimation();
            wave_load.cancelAnimation();
            wave_load.startAnimation();
        }


        // Each nickname and title replaces the layout's text only when a non-empty value is saved;
        // an empty or missing value keeps the layout default.
        String nickname1 = sharedpref.getString("keyNickname1","");
        if (!nickname1.isEmpty()) {
            nameBoy.setText(nickname1);
        }

        String nickname2 = sharedpref.getString("keyNickname2","");
        if (!nickname2.isEmpty()) {
            nameGirl.setText(nickname2);
        }

        String textTop = sharedpref.getString("toptitle","");
        if (!textTop.isEmpty()) {
            topTitle.setText(textTop);
        }

        String textBottom = sharedpref.getString("bottomTitle","");
        if (!textBottom.isEmpty())
        {
            bottomTitle.setText(textBottom);
        }

        String myAvatar = sharedpref.getString("avatar1", "");
        String loveAvatar = sharedpref.getString("avatar2", "");
        String myBackground = sharedpref.getString("background", "");
        if (!myBackground.isEmpty()) {
            byte[] image = Base64.decode(myBackground, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            BitmapDrawable d = new BitmapDrawable(bitmap);
            viewlockscreen.setBackground(d);
        }
        if (!myAvatar.isEmpty()) {
            byte[] image = Base64.decode(myAvatar, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            avatar1.setImageBitmap(getCroppedBitmap(bitmap));
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_avatar_male);
            avatar1.setImageBitmap(getCroppedBitmap(bitmap));
        }

        if (!loveAvatar.isEmpty()) {
            byte[] image = Base64.decode(loveAvatar, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            avatar2.setImageBitmap(getCroppedBitmap(bitmap));
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_avatar_female);
            avatar2.setImageBitmap(getCroppedBitmap(bitmap));
        }
        // set font text
        Typeface myCustomFont = ResourcesCompat.getFont(this, R.font.basefutara);

        // The font goes to all eight text views here, including the four that only this layout
        // binds.
        curhour.setTypeface(myCustomFont);
        dateString.setTypeface(myCustomFont);
        countDay.setTypeface(myCustomFont);
        nameBoy.setTypeface(myCustomFont);
        nameGirl.setTypeface(myCustomFont);
        topTitle.setTypeface(myCustomFont);
        bottomTitle.setTypeface(myCustomFont);
        myShimmer.setTypeface(myCustomFont);
    }
    /**
     * Returns a copy of the bitmap clipped to a centred circle with a white ring, padded by 4
     * pixels on each side so the 8-pixel stroke is not cut off; null input returns null.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The circle uses the shorter half-side, so non-square images lose their long edges: a 100
        // by 60 bitmap gives radius 30, a 108 by 68 output and centre (54, 34).
        int radius = Math.min(height / 2, width / 2);
        Bitmap output = Bitmap.createBitmap(width + 8, height + 8, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setAntiAlias(true);
        Canvas c = new Canvas(output);
        // Starts fully transparent so everything outside the circle stays see-through.
        c.drawARGB(0, 0, 0, 0);
        p.setStyle(Paint.Style.FILL);
        c.drawCircle(width / 2 + 4, height / 2 + 4, radius, p);
        // SRC_IN keeps the bitmap only where the filled circle was drawn; the bitmap is offset by
        // 4 to line up with the padded centre.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(bitmap, 4, 4, p);
        // Clearing the mode before the ring lets the white stroke draw normally over the edge of
        // the image.
        p.setXfermode(null);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.WHITE);
        p.setStrokeWidth(8);
        c.drawCircle(width / 2 + 4, height / 2 + 4, radius, p);
        return output;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shimmer repeats without end, so it is cancelled here.
        shimmer.cancel();
    }
}
