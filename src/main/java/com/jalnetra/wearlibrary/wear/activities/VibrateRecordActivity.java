/*
 * Turns touches on a full-height pad into a comma-separated vibration pattern. On each press the
 * gap since the previous release is appended and the vibrator starts; on release or cancel it
 * stops, and the press length, capped at MAX_PRESS_MS, is appended. The save bar returns the
 * pattern only after at least one release has been recorded, and finishes either way.
 */
package com.jalnetra.wearlibrary.wear.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.views.WearLinearLayout;

/**
 * Records a vibration pattern: the watch vibrates while the pad is held; save returns the pattern
 * ("0,on,off,on..." in milliseconds) under VibratePreferenceActivity.EXTRA_PATTERN. Saving with
 * nothing recorded cancels.
 */
public class VibrateRecordActivity extends WearActivityBase {
    /**
     * Longest single press: the vibrator is started for this long, and longer presses are stored
     * as this value.
     */
    private static final long MAX_PRESS_MS = 10000;
    /**
     * Begins with the leading 0 ms delay, so the entries after it alternate between on and off
     * times.
     */
    private final StringBuilder pattern = new StringBuilder("0");
    /**
     * Event time of the last release, -1 until the first one; save also uses it to tell whether
     * anything was recorded.
     */
    private long lastUp = -1;
    /**
     * Event time of the current press, -1 while nothing is pressed, so an up or cancel without a
     * matching press is ignored.
     */
    private long down = -1;

    public static void show(Activity parent, int requestCode) {
        parent.startActivityForResult(new Intent(parent, VibrateRecordActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WearLinearLayout layout = new WearLinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(getResources().getColor(R.color.prefs_background));

        TextView pad = new TextView(this);
        pad.setText(R.string.vibrate_record_hint);
        pad.setGravity(Gravity.CENTER);
        pad.setTextColor(getResources().getColor(R.color.text_dark));
        pad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onPadTouch(event);
                // Returning true keeps the pad receiving the rest of the gesture after the down
                // event.
                return true;
            }
        });
        TextView save = new TextView(this);
        save.setText(R.string.vibrate_record_save);
        save.setGravity(Gravity.CENTER);
        save.setTextColor(getResources().getColor(R.color.text_light));
        save.setBackgroundColor(getResources().getColor(R.color.prefs_foreground));
        save.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press still held when save is tapped is left out, since its length is appended
                // only on release.
                if (lastUp >= 0) {
                    Intent result = new Intent();
                    result.putExtra(VibratePreferenceActivity.EXTRA_PATTERN, pattern.toString());
                    setResult(RESULT_OK, result);
                }
                finish();
            }
        });
        // Height 0 with weight 1 lets the pad fill all the space above the save bar.
        layout.addView(pad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(save, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(layout);
    }

    private void onPadTouch(MotionEvent event) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down = event.getEventTime();
            if (lastUp >= 0)
                pattern.append(',').append(down - lastUp);
            vibrator.vibrate(MAX_PRESS_MS);
        } else if ((event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) && down >= 0) {
            vibrator.cancel();
            lastUp = event.getEventTime();
            // Presses at 1000 to 1300 and 1500 to 1600 give "0,300,200,100"; a 12000 ms press is
            // stored as 10000.
            pattern.append(',').append(Math.min(lastUp - down, MAX_PRESS_MS));
            // Reset so a second up or cancel for the same press does not append again.
            down = -1;
        }
    }
}
