package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.util.Log;

import com.jalnetra.wearlibrary.connection.LinkNode;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.util.ExecutionQueue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers the watch's data queries with the loader registered for the selector's class, on that
 * loader's queue; reload recomputes an answer and pushes it to the watch.
 */
public class PhoneData {

    public interface PhoneDataLoader<S, T> {
        T loadData(S selector, boolean isNewInstance) throws Exception;
    }

    private static class Registration {
        final ExecutionQueue queue;
        final PhoneDataLoader<Object, Object> loader;

        Registration(ExecutionQueue queue, PhoneDataLoader<Object, Object> loader) {
            this.queue = queue;
            this.loader = loader;
        }
    }

    private final Connection connection;
    private final Map<Class<?>, Registration> registrations = new HashMap<>();

    public PhoneData(Context context) {
        connection = Connection.of(context);
        connection.setReceiver(com.jalnetra.wearlibrary.wear.features.PhoneData.PATH_QUERY, new LinkNode.Receiver() {
            @Override
            public void onReceive(String sourceNodeId, Object selector) {
                load((Serializable) selector, true);
            }
        });
    }

    /** The two ints are unused. */
    @SuppressWarnings("unchecked")
    public static <S, T> void register(Context context, Class<S> selectorClass, int unused1, int unused2,
                                                            ExecutionQueue queue, PhoneDataLoader<S, T> loader) {
        PhoneData phoneData = Connection.get(context, PhoneData.class);
        synchronized (phoneData.registrations) {
            phoneData.registrations.put(selectorClass, new Registration(queue, (PhoneDataLoader<Object, Object>) loader));
        }
    }

    public static void reload(Context context, Serializable selector) {
        Connection.get(context, PhoneData.class).load(selector, false);
    }

    private void load(final Serializable selector, final boolean isNewInstance) {
        final Registration registration;
        synchronized (registrations) {
            registration = registrations.get(selector.getClass());
        }
        if (registration == null) {
            return;
        }
        registration.queue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Object data = registration.loader.loadData(selector, isNewInstance);
                    connection.send(com.jalnetra.wearlibrary.wear.features.PhoneData.PATH_ANSWER, new Object[]{selector, data});
                } catch (Exception e) {
                    Log.e("PhoneData", "loading " + selector.getClass().getName() + " failed", e);
                }
            }
        });
    }
}
