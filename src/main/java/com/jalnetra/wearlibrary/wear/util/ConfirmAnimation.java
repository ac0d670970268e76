/*
 * Shows a message in a coloured oval over the whole activity for 1.5 seconds, or as a short toast
 * when the context is not an activity that is still running, then runs the optional done callback
 * after the same delay. Removal and done are posted to one main-looper handler with equal delays,
 * so the overlay is gone before done runs.
 */
package com.jalnetra.wearlibrary.wear.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetra.wearlibrary.R;

/**
 * A short full-screen confirmation over the current screen: a coloured circle with its message,
 * gone after a while, then done runs.
 */
public class ConfirmAnimation {
    private static final int DURATION_MS = 1500;

    public static void showSuccess(Context context, Runnable done) {
        show(context, context.getString(R.string.confirm_success), R.color.confirm_success, done);
    }

    public static void showOpenOnPhone(Context context, int textRes) {
        show(context, context.getString(R.string.confirm_open_on_phone) + "\n" + context.getString(textRes),
                R.color.confirm_open_on_phone, null);
    }

    private static void show(Context context, String text, int colorRes, final Runnable done) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Only an activity can host the overlay; a finishing one, or any other context, gets the
        // toast instead.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            final TextView view = circleText(context, text, colorRes);
            // A clickable view consumes touches, so the screen beneath cannot be tapped while the
            // confirmation shows.
            view.setClickable(true);
            ((Activity) context).addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view may already be detached, so it is removed only while it still has a
                    // parent.
                    if (view.getParent() != null)
                        ((ViewGroup) view.getParent()).removeView(view);
                }
            }, DURATION_MS);
        } else {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
        // Runs after the toast fallback too.
        if (done != null)
            handler.postDelayed(done, DURATION_MS);
    }

    /** Light centred text on a circle of the colour. */
    public static TextView circleText(Context context, CharSequence text, int colorRes) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(context.getResources().getColor(R.color.text_light));
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(context.getResources().getColor(colorRes));
        view.setBackground(circle);
        return view;
    }
}
