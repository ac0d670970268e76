package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.os.Build;

import com.jalnetra.wearlibrary.connection.LinkNode;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.googleservices.GoogleAnalyticsService;

/**
 * Logs the phone's events and those the watch sends.
 */
public class Analytics {
    public Analytics(Context context) {
        Connection.of(context).setReceiver(LinkNode.PATH_ANALYTICS, new LinkNode.Receiver() {
            @Override
            public void onReceive(String sourceNodeId, Object payload) {
                String[] event = (String[]) payload;
                GoogleAnalyticsService.logEvent(event[0], event[1]);
            }
        });
    }

    public static void logEvent(Context context, String category, String action) {
        GoogleAnalyticsService.logEvent(category, action);
    }

    public static void logPhoneProperties(Context context) {
        logEvent(context, "Phone", "Model: " + Build.MANUFACTURER + " " + Build.MODEL);
        logEvent(context, "Phone", "Android: " + Build.VERSION.RELEASE);
    }
}
