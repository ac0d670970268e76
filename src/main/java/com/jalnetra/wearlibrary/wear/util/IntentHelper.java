package com.jalnetra.wearlibrary.wear.util;

import android.content.Intent;

import com.jalnetra.wearlibrary.connection.LinkNode;

import java.io.Serializable;

/**
 * Carries any serialisable object in an intent as Java-serialised bytes, so it comes back as its
 * own class.
 */
public class IntentHelper {

    public static void putExtra(Intent intent, String name, Object value) {
        intent.putExtra(name, LinkNode.toBytes((Serializable) value));
    }

    /** Null when the intent holds no such extra. */
    public static Object getObject(Intent intent, String name) {
        byte[] bytes = intent.getByteArrayExtra(name);
        if (bytes == null)
            return null;
        try {
            return LinkNode.fromBytes(bytes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
