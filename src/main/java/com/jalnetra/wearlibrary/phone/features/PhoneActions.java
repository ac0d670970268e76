package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;

import com.jalnetra.wearlibrary.connection.LinkNode;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.util.ExecutionQueue;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the watch's actions with the executor registered for the action's class, on its queue, and
 * tells the watch whether it succeeded; an exception's message goes back as the failure.
 */
public class PhoneActions {

    public interface PhoneActionExecutor<A> {
        void execute(String sourceNodeId, A action) throws Exception;
    }

    private static class Registration {
        final ExecutionQueue queue;
        final PhoneActionExecutor<Object> executor;

        Registration(ExecutionQueue queue, PhoneActionExecutor<Object> executor) {
            this.queue = queue;
            this.executor = executor;
        }
    }

    private final Connection connection;
    private final Map<Class<?>, Registration> registrations = new HashMap<>();

    public PhoneActions(Context context) {
        connection = Connection.of(context);
        connection.setReceiver(com.jalnetra.wearlibrary.wear.features.PhoneActions.PATH_EXECUTE, new LinkNode.Receiver() {
            @Override
            public void onReceive(String sourceNodeId, Object payload) {
                Object[] request = (Object[]) payload;
                execute(sourceNodeId, request[0], request[1]);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static <A> void register(Context context, ExecutionQueue queue, Class<A> actionClass, PhoneActionExecutor<A> executor) {
        PhoneActions phoneActions = Connection.get(context, PhoneActions.class);
        synchronized (phoneActions.registrations) {
            phoneActions.registrations.put(actionClass, new Registration(queue, (PhoneActionExecutor<Object>) executor));
        }
    }

    private void execute(final String sourceNodeId, final Object id, final Object action) {
        final Registration registration;
        synchronized (registrations) {
            registration = registrations.get(action.getClass());
        }
        // An action nobody registered gets no answer: the watch times out.
        if (registration == null) {
            return;
        }
        registration.queue.execute(new Runnable() {
            @Override
            public void run() {
                Object[] result;
                try {
                    registration.executor.execute(sourceNodeId, action);
                    result = new Object[]{id, true, null};
                } catch (Exception e) {
                    result = new Object[]{id, false, e.getMessage()};
                }
                connection.send(com.jalnetra.wearlibrary.wear.features.PhoneActions.PATH_RESULT, result);
            }
        });
    }
}
