/*
 * Draws a speech-recognition indicator as one filled circle whose colour and radius follow the
 * state pushed in through setActive and the SpeechRecognizerView callbacks. Each setter stores its
 * value and invalidates, so onDraw recomputes colour and size from the fields on the next pass.
 * setState copies all four state fields from another instance, letting a new icon carry on where
 * an old one left off.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalnetra.wearlibrary.R;

import java.util.List;

/**
 * The microphone sign: a circle that swells with the speech volume, coloured while recognition
 * runs, gray while it is off or the icon is not active.
 */
public class SpeechRecognitionIconView extends View implements SpeechRecognizerView {
    /**
     * Starts true, so until setActive(false) is called only the recognizer's enabled flag decides
     * the colour. enabled starts false, so a fresh icon draws gray.
     */
    private boolean active = true;
    private boolean enabled;
    private int volume;
    private boolean analyzing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpeechRecognitionIconView(Context context) {
        super(context);
    }

    public SpeechRecognitionIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeechRecognitionIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    /** Takes over the state of the icon this one replaces (null: keeps its own). */
    public void setState(SpeechRecognitionIconView other) {
        if (other != null) {
            active = other.active;
            enabled = other.enabled;
            volume = other.volume;
            analyzing = other.analyzing;
            invalidate();
        }
    }

    @Override
    public void onSpeechRecognizerEnabledChange(boolean enabled) {
        this.enabled = enabled;
        invalidate();
    }

    @Override
    public void onSpeechRecognized(List<String> variants, Runnable done) {
        // The icon acts on no recognized words, but it still runs the completion callback so the
        // caller is not left waiting.
        if (done != null)
            done.run();
    }

    @Override
    public void onSpeechVolumeChanged(int volume, boolean isAnalyzing) {
        this.volume = volume;
        this.analyzing = isAnalyzing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) / 2f;
        // Gray wins whenever either flag is off. Otherwise the pressed colour shows while
        // analyzing and the plain colour shows while listening.
        int color = !active || !enabled ? R.color.action_grayed : analyzing ? R.color.action_pressed : R.color.action;
        paint.setColor(getResources().getColor(color));
        // The radius runs from half to all of half the shorter side. In a 100x80 view size is 40,
        // so volume 0 draws radius 20, volume 50 radius 30 and volume 100 radius 40.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size * (0.5f + 0.5f * volume / 100f), paint);
    }
}
