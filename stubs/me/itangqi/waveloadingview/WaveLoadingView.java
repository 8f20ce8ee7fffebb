/*
 * Stand-in for the WaveLoadingView library, which no registry here serves; this app's copy of it
 * also had setShapeType2(int). Written from this project's callers, with only the members that
 * they use: a shape filled by an animated sine wave up to the progress, a border and three titles.
 */
package me.itangqi.waveloadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.fenbeno.ShapView;

public class WaveLoadingView extends View {
    public enum ShapeType { CIRCLE }

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final PorterDuffXfermode cutOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private final PorterDuffXfermode keepInside = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private final Paint topPaint = titlePaint(), centerPaint = titlePaint(), bottomPaint = titlePaint();
    private final Paint topStrokePaint = titlePaint();
    private String topTitle, centerTitle, bottomTitle;
    private Bitmap shapeMask;
    private int shapeRes;
    private int progressValue = 50;
    private int amplitudeRatio = 50;
    private float borderWidth;
    private long animDuration = 2000;
    private float phase;
    private ValueAnimator animator;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWaveColor(Color.GRAY);
        setBorderColor(Color.GRAY);
        topStrokePaint.setStyle(Paint.Style.STROKE);
    }

    private static Paint titlePaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextAlign(Paint.Align.CENTER);
        return p;
    }

    private float sp(float size) {
        return size * getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * In this stub the argument is ignored and the drawn circle, the only constant here, is always
     * used. The library's ShapeType also has TRIANGLE, SQUARE and RECTANGLE, and its setShapeType
     * draws the chosen one.
     */
    public void setShapeType(ShapeType shapeType) {
        shapeRes = 0;
        shapeMask = null;
        invalidate();
    }

    /** Takes the shape from this app's table of wave shapes, ShapView.HL_COLORS. */
    public void setShapeType2(int index) {
        shapeRes = ShapView.HL_COLORS.values()[index].getColorValue();
        shapeMask = null;
        invalidate();
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
        invalidate();
    }

    public void setAmplitudeRatio(int amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        invalidate();
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    public void setTopTitle(String title) {
        topTitle = title;
        invalidate();
    }

    public void setCenterTitle(String title) {
        centerTitle = title;
        invalidate();
    }

    public void setBottomTitle(String title) {
        bottomTitle = title;
        invalidate();
    }

    public void setTopTitleSize(float size) {
        topPaint.setTextSize(sp(size));
        topStrokePaint.setTextSize(sp(size));
    }

    public void setCenterTitleSize(float size) {
        centerPaint.setTextSize(sp(size));
    }

    public void setBottomTitleSize(float size) {
        bottomPaint.setTextSize(sp(size));
    }

    public void setTopTitleColor(int color) {
        topPaint.setColor(color);
        invalidate();
    }

    public void setCenterTitleColor(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    public void setBottomTitleColor(int color) {
        bottomPaint.setColor(color);
        invalidate();
    }

    public void setTopTitleStrokeWidth(float width) {
        topStrokePaint.setStrokeWidth(width);
    }

    public void setTopTitleStrokeColor(int color) {
        topStrokePaint.setColor(color);
        invalidate();
    }

    /** One wave length passes in this many milliseconds. */
    public void setAnimDuration(long duration) {
        animDuration = duration;
        if (animator != null) {
            animator.setDuration(duration);
        }
    }

    public void startAnimation() {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(animDuration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void pauseAnimation() {
        if (animator != null) {
            animator.pause();
        }
    }

    public void resumeAnimation() {
        if (animator != null) {
            animator.resume();
        }
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private Bitmap mask(int w, int h) {
        if (shapeMask == null && shapeRes != 0) {
            shapeMask = BitmapFactory.decodeResource(getResources(), shapeRes);
        } else if (shapeMask == null) {
            shapeMask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            new Canvas(shapeMask).drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, new Paint(Paint.ANTI_ALIAS_FLAG));
        }
        return shapeMask;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (shapeRes == 0) {
            shapeMask = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        Bitmap shape = mask(w, h);
        int b = Math.round(borderWidth);
        Rect outer = new Rect(0, 0, w, h), inner = new Rect(b, b, w - b, h - b);

        // The border: the shape in the border colour, hollowed by the shape inset by its width.
        int layer = canvas.saveLayer(0, 0, w, h, null);
        canvas.drawBitmap(shape, null, outer, borderPaint);
        maskPaint.setXfermode(cutOut);
        canvas.drawBitmap(shape, null, inner, maskPaint);
        canvas.restoreToCount(layer);

        // The wave: filled up to the progress, with its crest moving by the phase, kept inside the shape.
        layer = canvas.saveLayer(0, 0, w, h, null);
        float level = inner.bottom - inner.height() * progressValue / 100f;
        float amplitude = h * amplitudeRatio / 1000f;
        Path wave = new Path();
        wave.moveTo(inner.left, inner.bottom);
        for (int x = inner.left; x <= inner.right; x += 2) {
            wave.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / w + phase));
        }
        wave.lineTo(inner.right, inner.bottom);
        wave.close();
        canvas.drawPath(wave, wavePaint);
        maskPaint.setXfermode(keepInside);
        canvas.drawBitmap(shape, null, inner, maskPaint);
        canvas.restoreToCount(layer);

        if (topTitle != null) {
            if (topStrokePaint.getStrokeWidth() > 0) {
                canvas.drawText(topTitle, w / 2f, h * 0.3f, topStrokePaint);
            }
            canvas.drawText(topTitle, w / 2f, h * 0.3f, topPaint);
        }
        if (centerTitle != null) {
            canvas.drawText(centerTitle, w / 2f, h * 0.55f, centerPaint);
        }
        if (bottomTitle != null) {
            canvas.drawText(bottomTitle, w / 2f, h * 0.8f, bottomPaint);
        }
    }
}
