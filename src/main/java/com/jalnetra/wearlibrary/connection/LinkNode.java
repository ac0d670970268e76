package com.jalnetra.wearlibrary.connection;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One half's end of the watch-phone link: sends Java-serialised objects to the other half under a
 * path, hands received ones to the receiver of their path on the main thread, and holds the half's
 * features, one instance per class (created with their Context constructor).
 */
public class LinkNode implements MessageClient.OnMessageReceivedListener {
    public static final String WATCH_NODE = "watch";
    public static final String PHONE_NODE = "phone";
    public static final String PATH_SETTINGS = "/settings";
    public static final String PATH_ANALYTICS = "/analytics";
    public static final String PATH_CRASH = "/crash";

    public interface Receiver {
        void onReceive(String sourceNodeId, Object payload) throws Exception;
    }

    private final Context context;
    private final MessageClient client;
    private final String peerNodeId;
    private final Map<String, Receiver> receivers = new HashMap<>();
    private final Map<Class<?>, Object> features = new HashMap<>();

    protected LinkNode(Context context, String nodeId, String peerNodeId) {
        this.context = context;
        this.peerNodeId = peerNodeId;
        client = MessageClient.getClient(context, nodeId);
        client.addListener(this);
    }

    public Context getContext() {
        return context;
    }

    /** Stops receiving; the half started again replaces this one. */
    protected void close() {
        client.removeListener(this);
    }

    public synchronized <T> T feature(Class<T> featureClass) {
        Object feature = features.get(featureClass);
        if (feature == null) {
            try {
                feature = featureClass.getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no feature " + featureClass.getName(), e);
            }
            features.put(featureClass, feature);
        }
        return featureClass.cast(feature);
    }

    public synchronized void setReceiver(String path, Receiver receiver) {
        receivers.put(path, receiver);
    }

    public void send(String path, Serializable payload) {
        client.sendMessage(peerNodeId, path, toBytes(payload));
    }

    public boolean isPeerConnected() {
        return client.getConnectedNodes().contains(peerNodeId);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Receiver receiver;
        synchronized (this) {
            receiver = receivers.get(messageEvent.getPath());
        }
        if (receiver == null) {
            return;
        }
        try {
            receiver.onReceive(messageEvent.getSourceNodeId(), fromBytes(messageEvent.getData()));
        } catch (Exception e) {
            Log.e("LinkNode", "message " + messageEvent.getPath() + " failed", e);
        }
    }

    public static byte[] toBytes(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException("not serialisable: " + object, e);
        }
    }

    public static Object fromBytes(byte[] data) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
