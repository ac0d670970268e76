package com.jalnetra.wearlibrary.wear.util;

import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Carries any serialisable object in an intent as Java-serialised bytes, so it comes back as its
 * own class.
 */
public class IntentHelper {

    public static void putExtra(Intent intent, String name, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject((Serializable) value);
            out.close();
            intent.putExtra(name, bytes.toByteArray());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Null when the intent holds no such extra. */
    public static Object getObject(Intent intent, String name) {
        byte[] bytes = intent.getByteArrayExtra(name);
        if (bytes == null)
            return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return in.readObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
