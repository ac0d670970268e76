// Stand-in for the Wear OS data layer (Google Play services, com.google.android.gms.wearable), which
// links a watch and a phone over Bluetooth. Here both halves live in one process: each half is a node
// with an id, and a message sent to a node reaches that node's listeners as a copy of its bytes,
// asynchronously on the main looper. A node is connected while it has a listener. The nodes belong to
// one application: a new application (a new process) starts with no node connected.
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageClient {
    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    private static final Map<String, List<OnMessageReceivedListener>> listeners = new HashMap<>();

    private static Context application;

    private final Context context;
    private final String localNodeId;

    private MessageClient(Context context, String localNodeId) {
        this.context = context.getApplicationContext();
        this.localNodeId = localNodeId;
    }

    /** The client of the node with the given id in this process. */
    public static MessageClient getClient(Context context, String localNodeId) {
        return new MessageClient(context, localNodeId);
    }

    public String getLocalNodeId() {
        return localNodeId;
    }

    public void addListener(OnMessageReceivedListener listener) {
        synchronized (listeners) {
            if (application != context) {
                listeners.clear();
                application = context;
            }
            List<OnMessageReceivedListener> list = listeners.get(localNodeId);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(localNodeId, list);
            }
            list.add(listener);
        }
    }

    public void removeListener(OnMessageReceivedListener listener) {
        synchronized (listeners) {
            List<OnMessageReceivedListener> list = listeners.get(localNodeId);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /** The other nodes that have a listener. */
    public List<String> getConnectedNodes() {
        List<String> nodes = new ArrayList<>();
        synchronized (listeners) {
            for (Map.Entry<String, List<OnMessageReceivedListener>> entry : listeners.entrySet()) {
                if (!entry.getKey().equals(localNodeId) && !entry.getValue().isEmpty()) {
                    nodes.add(entry.getKey());
                }
            }
        }
        return nodes;
    }

    /** Delivers later on the main looper; a message to a node that isn't connected is lost. */
    public void sendMessage(final String nodeId, final String path, byte[] data) {
        final byte[] copy = data.clone();
        final MessageEvent event = new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return copy.clone();
            }

            @Override
            public String getSourceNodeId() {
                return localNodeId;
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<OnMessageReceivedListener> receivers;
                synchronized (listeners) {
                    List<OnMessageReceivedListener> list = listeners.get(nodeId);
                    receivers = list == null ? new ArrayList<OnMessageReceivedListener>() : new ArrayList<>(list);
                }
                for (OnMessageReceivedListener listener : receivers) {
                    listener.onMessageReceived(event);
                }
            }
        });
    }
}
