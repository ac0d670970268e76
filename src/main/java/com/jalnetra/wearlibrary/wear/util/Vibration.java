package com.jalnetra.wearlibrary.wear.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibration patterns are strings: a name from pref_vibrate_values ("short", "long", "double",
 * "triple", "heartbeat"), "off", "default", or a recorded pattern of milliseconds "wait,on,wait,on...".
 */
public class Vibration {

    public static void playTouchFeedback(Context context) {
        vibrator(context).vibrate(new long[]{0, 20}, -1);
    }

    public static void playPattern(Context context, String pattern) {
        long[] timings = getTimings(pattern);
        if (timings.length > 0)
            vibrator(context).vibrate(timings, -1);
    }

    /** The timings of a pattern; none for "off" or an unreadable one. */
    public static long[] getTimings(String pattern) {
        if (pattern == null || "off".equals(pattern))
            return new long[0];
        switch (pattern) {
            case "default":
            case "short": return new long[]{0, 200};
            case "long": return new long[]{0, 800};
            case "double": return new long[]{0, 200, 150, 200};
            case "triple": return new long[]{0, 200, 150, 200, 150, 200};
            case "heartbeat": return new long[]{0, 100, 100, 300};
        }
        String[] parts = pattern.split(",");
        long[] timings = new long[parts.length];
        try {
            for (int i = 0; i < parts.length; i++)
                timings[i] = Long.parseLong(parts[i].trim());
        } catch (NumberFormatException e) {
            return new long[0];
        }
        return timings;
    }

    private static Vibrator vibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
