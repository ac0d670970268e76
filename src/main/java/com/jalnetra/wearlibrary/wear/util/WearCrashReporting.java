/*
 * Installs a process-wide default uncaught exception handler that sends each crash's stack trace
 * over the Connection on LinkNode.PATH_CRASH, then passes the crash on to the handler that was
 * installed before it.
 */
package com.jalnetra.wearlibrary.wear.util;

import android.content.Context;
import android.util.Log;

import com.jalnetra.wearlibrary.connection.LinkNode;
import com.jalnetra.wearlibrary.wear.connection.Connection;

/**
 * Sends the watch's uncaught exceptions to the phone, which reports them.
 */
public class WearCrashReporting implements Thread.UncaughtExceptionHandler {
    private static Context context;
    private static Thread.UncaughtExceptionHandler previous;

    public static void init(Context context) {
        WearCrashReporting.context = context.getApplicationContext();
        // Without this check a second init would store this handler as previous, and since
        // previous is static, uncaughtException would then call itself without end.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof WearCrashReporting)) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new WearCrashReporting());
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Connection.of(context).send(LinkNode.PATH_CRASH, Log.getStackTraceString(throwable));
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
