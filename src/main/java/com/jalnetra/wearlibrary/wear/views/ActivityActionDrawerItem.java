/*
 * A horizontal row with an icon and a confirmation timer sharing one slot, followed by text. click
 * picks one of three paths: call the listener at once, cancel a running delay, or start a
 * two-second timer that calls the listener when it finishes. Both ways of ending a delay go
 * through stopDelay, which puts the icon and the original text back.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.support.wearable.view.DelayedConfirmationView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.util.AndroidHelper;

/**
 * One action of the activity's action drawer: an icon and its text. A delayed action first
 * shows its delay text and a running timer; a second tap during the timer cancels it.
 */
public class ActivityActionDrawerItem extends LinearLayout {
    private static final long DELAY_MS = 2000;
    private final ImageView iconView;
    private final TextView textView;
    private final DelayedConfirmationView timerView;
    private OnActionListener listener;
    /**
     * String resource ids: text is restored after a delay, and a delayText of 0 marks an action
     * with no delay.
     */
    private int text;
    private int delayText;
    /**
     * True only while the timer runs, so a tap then cancels instead of restarting.
     */
    private boolean isDelaying;

    public ActivityActionDrawerItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        timerView = new DelayedConfirmationView(context);
        timerView.setTotalTimeMs(DELAY_MS);
        timerView.setVisibility(GONE);
        textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.text_light));
        addView(iconView);
        addView(timerView);
        addView(textView);
        // Icon and timer have the same 40 dp size, so swapping one for the other keeps the text in
        // place.
        AndroidHelper.setLayoutSizeDp(iconView, 40, 40);
        AndroidHelper.setLayoutSizeDp(timerView, 40, 40);
        AndroidHelper.setLayoutMarginLeftDp(textView, 10);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        });
    }

    public void setAction(int icon, int text, OnActionListener listener) {
        setDelayedAction(icon, text, 0, listener);
    }

    /** delayText 0: no delay. */
    public void setDelayedAction(int icon, int text, int delayText, OnActionListener listener) {
        this.listener = listener;
        this.text = text;
        this.delayText = delayText;
        iconView.setImageResource(icon);
        textView.setText(text);
    }

    private void click() {
        // Before setAction, taps are ignored.
        if (listener == null)
            return;
        if (delayText == 0) {
            listener.onClick();
        } else if (isDelaying) {
            stopDelay();
        } else if (!listener.onInterceptDelay()) {
            isDelaying = true;
            textView.setText(delayText);
            iconView.setVisibility(GONE);
            timerView.setVisibility(VISIBLE);
            // onTimerFinished reads the listener field when it fires, so a setDelayedAction made
            // during the delay changes which listener is called.
            timerView.setListener(new DelayedConfirmationView.DelayedConfirmationListener() {
                @Override
                public void onTimerFinished(View view) {
                    // stopDelay runs first, so the row is back to its icon and text before the
                    // listener runs.
                    stopDelay();
                    listener.onClick();
                }

                @Override
                public void onTimerSelected(View view) {
                    stopDelay();
                }
            });
            timerView.start();
        }
    }

    private void stopDelay() {
        isDelaying = false;
        timerView.reset();
        timerView.setVisibility(GONE);
        iconView.setVisibility(VISIBLE);
        textView.setText(text);
    }

    public interface OnActionListener {
        /** True swallows the tap: no delay, no click. */
        boolean onInterceptDelay();

        void onClick();
    }
}
