/*
 * Sends an action object with a fresh numeric id to the phone and parks its callback under that id
 * until a result or a 30 second timeout. Each path removes the id from pending before reporting;
 * whichever finds the id still there reports, and the other finds nothing and does nothing.
 */
package com.jalnetra.wearlibrary.wear.features;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalnetra.wearlibrary.connection.LinkNode;
import com.jalnetra.wearlibrary.wear.connection.Connection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs an action on the phone, with the executor the phone registered for the action's class. The
 * callback hears of success, of failure with the exception's message, or of no answer in time.
 */
public class PhoneActions {
    public static final String PATH_EXECUTE = "/phoneactions/execute";
    public static final String PATH_RESULT = "/phoneactions/result";
    public static final long TIMEOUT_MS = 30000;

    public interface PhoneActionCallback {
        void onSuccess();

        void onFail(String message);

        void onTimeout();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Long, PhoneActionCallback> pending = new HashMap<>();
    private long nextId;

    public PhoneActions(Context context) {
        Connection.of(context).setReceiver(PATH_RESULT, new LinkNode.Receiver() {
            @Override
            public void onReceive(String sourceNodeId, Object payload) {
                // The result is {id, success flag, message}; the message is read only on failure.
                Object[] result = (Object[]) payload;
                // The id must arrive as a Long, as it was sent, for the map lookup to match; an
                // unknown or already timed-out id is ignored.
                PhoneActionCallback callback = pending.remove(result[0]);
                if (callback == null) {
                    return;
                }
                if ((Boolean) result[1]) {
                    callback.onSuccess();
                } else {
                    callback.onFail((String) result[2]);
                }
            }
        });
    }

    public static void execute(Context context, Serializable action, PhoneActionCallback callback) {
        Connection connection = Connection.of(context);
        final PhoneActions phoneActions = connection.feature(PhoneActions.class);
        // Ids count up from 0 for each PhoneActions object.
        final Long id = phoneActions.nextId++;
        phoneActions.pending.put(id, callback);
        phoneActions.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PhoneActionCallback timedOut = phoneActions.pending.remove(id);
                if (timedOut != null) {
                    timedOut.onTimeout();
                }
            }
        }, TIMEOUT_MS);
        // Sent last, so the callback and the timeout are in place before any reply can arrive.
        connection.send(PATH_EXECUTE, new Object[]{id, action});
    }
}
