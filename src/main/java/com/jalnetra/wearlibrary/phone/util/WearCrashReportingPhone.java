/*
 * Logs uncaught phone exceptions through a default handler that init installs once, then hands
 * each exception on to the handler that was set before. The constructor taking a Context instead
 * subscribes to crash messages from the watch on the crash path and logs the received stack trace
 * text.
 */
package com.jalnetra.wearlibrary.phone.util;

import android.content.Context;
import android.util.Log;

import com.jalnetra.wearlibrary.connection.LinkNode;
import com.jalnetra.wearlibrary.phone.connection.Connection;

/**
 * Reports the phone's uncaught exceptions and those the watch sends. No crash service can be
 * reached here, so reports go to the log.
 */
public class WearCrashReportingPhone implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "WearCrashReporting";
    /**
     * The handler that init replaced; static so the installed instance can forward to it.
     */
    private static Thread.UncaughtExceptionHandler previous;

    public WearCrashReportingPhone() {
    }

    public WearCrashReportingPhone(Context context) {
        // The sender's node id is ignored; the received object is logged through its string form.
        Connection.of(context).setReceiver(LinkNode.PATH_CRASH, new LinkNode.Receiver() {
            @Override
            public void onReceive(String sourceNodeId, Object stackTrace) {
                Log.e(TAG, "watch crashed: " + stackTrace);
            }
        });
    }

    public static void init(Context context) {
        // The instanceof check keeps a repeated init from installing this handler over itself and
        // storing it as previous, which would lose the earlier handler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof WearCrashReportingPhone)) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new WearCrashReportingPhone());
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "phone crashed", throwable);
        // previous is null when no default handler existed before init, and then the exception is
        // only logged.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
