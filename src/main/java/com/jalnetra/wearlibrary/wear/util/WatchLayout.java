package com.jalnetra.wearlibrary.wear.util;

import android.app.Activity;

/**
 * The watch's screen shape, learnt when a watch screen starts.
 */
public class WatchLayout {
    public static boolean isRoundWatch;

    public static void init(Activity activity) {
        isRoundWatch = activity.getResources().getConfiguration().isScreenRound();
    }
}
