/*
 * Stand-in for WaveLoadingView (me.itangqi.waveloadingview), which no registry here serves:
 * a small working view with just the members the app calls. It draws a circle filled up to
 * the progress value with a moving wave on top, and the centre and bottom titles.
 */
package me.itangqi.waveloadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveLoadingView extends View {

    public enum ShapeType {
        CIRCLE
    }

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circlePath = new Path();
    private final Path wavePath = new Path();
    private final ValueAnimator waveAnimator = ValueAnimator.ofFloat(0f, 1f);
    private int progressValue;
    private float amplitudeRatio;
    private float waveShift;
    private String centerTitle;
    private String bottomTitle;

    /**
     * attrs goes only to the View constructor. This stub reads none of the library's wlv_ XML
     * attributes, so progress, titles, colours and shape come only from the setters, and the wave
     * colour is fixed here.
     */
    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.addUpdateListener(animation -> {
            waveShift = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public void setShapeType(ShapeType shapeType) {
        // The circle is the one shape drawn
        invalidate();
    }

    /** The water level, 0 to 100. */
    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
        invalidate();
    }

    /** The wave's height, in thousandths of the view's size. */
    public void setAmplitudeRatio(int amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio / 1000f;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public String getCenterTitle() {
        return centerTitle;
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        invalidate();
    }

    public String getBottomTitle() {
        return bottomTitle;
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
        invalidate();
    }

    /** How long one wave takes to pass, in milliseconds. */
    public void setAnimDuration(long duration) {
        waveAnimator.setDuration(duration);
    }

    public void startAnimation() {
        waveAnimator.start();
    }

    public void pauseAnimation() {
        waveAnimator.pause();
    }

    public void resumeAnimation() {
        waveAnimator.resume();
    }

    public void cancelAnimation() {
        waveAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float radius = size / 2f - borderPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        float level = cy + radius - 2 * radius * progressValue / 100f;
        float amplitude = amplitudeRatio * size;
        wavePath.reset();
        wavePath.moveTo(cx - radius, cy + radius);
        for (float x = cx - radius; x <= cx + radius; x += 4) {
            double phase = 2 * Math.PI * ((x - cx + radius) / (2 * radius) + waveShift);
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(phase));
        }
        wavePath.lineTo(cx + radius, cy + radius);
        wavePath.close();

        circlePath.reset();
        circlePath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circlePath);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        canvas.drawPath(circlePath, borderPaint);

        if (centerTitle != null) {
            titlePaint.setTextSize(size / 5f);
            canvas.drawText(centerTitle, cx, cy + titlePaint.getTextSize() / 3f, titlePaint);
        }
        if (bottomTitle != null) {
            titlePaint.setTextSize(size / 10f);
            canvas.drawText(bottomTitle, cx, cy + radius * 0.6f, titlePaint);
        }
    }
}
