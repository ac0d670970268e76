package com.jalnetra.wearlibrary.phone.googleservices;

import android.content.Context;
import android.util.Log;

/**
 * Analytics as far as this build has it: no analytics service can be reached, so each event goes to
 * the log under the tracking id.
 */
public class GoogleAnalyticsService {
    private static String trackingId;

    public static void init(Context context, String trackingId) {
        GoogleAnalyticsService.trackingId = trackingId;
    }

    public static void logEvent(String category, String action) {
        Log.i("GoogleAnalyticsService", trackingId + " " + category + ": " + action);
    }
}
