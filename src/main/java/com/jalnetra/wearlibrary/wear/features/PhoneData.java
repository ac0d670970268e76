/*
 * Keeps, per selector, a list of callbacks waiting for the phone's data, and sends the selector on
 * every query so the phone answers again. Answers come back as {selector, data}; the selector is
 * turned into the same key to find its list, live callbacks get the data, and callbacks whose
 * context has died are dropped, the list too once empty.
 */
package com.jalnetra.wearlibrary.wear.features;

import android.app.Activity;
import android.content.Context;

import com.jalnetra.wearlibrary.connection.LinkNode;
import com.jalnetra.wearlibrary.wear.connection.Connection;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the phone for data. The phone's loader for the selector's class answers; that answer and
 * every later one the phone pushes for an equal selector (same class, equal fields) reach each
 * callback of that selector on the main thread, as long as its context lives.
 */
public class PhoneData {
    public static final String PATH_QUERY = "/phonedata/query";
    public static final String PATH_ANSWER = "/phonedata/answer";

    public interface PhoneDataCallback<T> {
        Context getContext();

        void onDataReceived(T data);
    }

    /**
     * Keyed by the selector's serialised bytes as a string, since byte arrays compare by identity
     * in a map.
     */
    private final Map<String, List<PhoneDataCallback<?>>> callbacks = new HashMap<>();

    public PhoneData(Context context) {
        Connection.of(context).setReceiver(PATH_ANSWER, new LinkNode.Receiver() {
            @Override
            public void onReceive(String sourceNodeId, Object payload) {
                Object[] answer = (Object[]) payload;
                onAnswer((Serializable) answer[0], answer[1]);
            }
        });
    }

    public static <T> void query(Context context, Serializable selector, PhoneDataCallback<T> callback) {
        Connection connection = Connection.of(context);
        PhoneData phoneData = connection.feature(PhoneData.class);
        String key = key(selector);
        List<PhoneDataCallback<?>> list = phoneData.callbacks.get(key);
        if (list == null) {
            list = new ArrayList<>();
            phoneData.callbacks.put(key, list);
        }
        // Adding the same callback again is a no-op, but the query below is still sent.
        if (!list.contains(callback)) {
            list.add(callback);
        }
        connection.send(PATH_QUERY, selector);
    }

    /** Equal selectors serialise to equal bytes. */
    private static String key(Serializable selector) {
        return new String(LinkNode.toBytes(selector), StandardCharsets.ISO_8859_1);
    }

    @SuppressWarnings("unchecked")
    private void onAnswer(Serializable selector, Object data) {
        String key = key(selector);
        List<PhoneDataCallback<?>> list = callbacks.get(key);
        if (list == null) {
            return;
        }
        // Iterates over a copy so removing dead callbacks does not disturb the loop.
        for (PhoneDataCallback<?> callback : new ArrayList<>(list)) {
            if (isAlive(callback.getContext())) {
                ((PhoneDataCallback<Object>) callback).onDataReceived(data);
            } else {
                list.remove(callback);
            }
        }
        if (list.isEmpty()) {
            callbacks.remove(key);
        }
    }

    /**
     * An activity counts as alive until it is finishing or destroyed; any other context counts as
     * alive when it is non-null.
     */
    public static boolean isAlive(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}
