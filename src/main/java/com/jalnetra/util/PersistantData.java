package com.jalnetra.util;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps data in a private file of the app, written and read by the callbacks through object
 * streams. A file not yet saved loads nothing.
 */
public class PersistantData {
    private static final String TAG = "PersistantData";

    public interface SaveCallback {
        void save(ObjectOutputStream stream) throws IOException;
    }

    public interface LoadCallback {
        void load(ObjectInputStream stream) throws IOException;
    }

    public static void save(Context context, String name, SaveCallback callback) {
        try {
            ObjectOutputStream stream = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
            try {
                callback.save(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "saving " + name + " failed", e);
        }
    }

    public static void load(Context context, String name, LoadCallback callback) {
        try {
            ObjectInputStream stream = new ObjectInputStream(context.openFileInput(name));
            try {
                callback.load(stream);
            } finally {
                stream.close();
            }
        } catch (FileNotFoundException e) {
            // nothing saved yet
        } catch (IOException e) {
            Log.e(TAG, "loading " + name + " failed", e);
        }
    }
}
