/*
 * Sends a category and action pair to the phone, which does the logging; the call starts the link
 * first if it isn't running.
 */
package com.jalnetra.wearlibrary.wear.features;

import android.content.Context;

import com.jalnetra.wearlibrary.connection.LinkNode;
import com.jalnetra.wearlibrary.wear.connection.Connection;

/**
 * The watch's events are logged by the phone.
 */
public class Analytics {
    public static void logEvent(Context context, String category, String action) {
        Connection.of(context).send(LinkNode.PATH_ANALYTICS, new String[]{category, action});
    }
}
