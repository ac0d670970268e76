/*
 * Keeps one watch-side link per process, created lazily by of and rebuilt when asked for with a
 * different application context. Starting a link closes the previous one, copies each settings map
 * the phone sends into the default shared preferences, and asks for the LicenseState feature so
 * the licence query goes out at once.
 */
package com.jalnetra.wearlibrary.wear.connection;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalnetra.wearlibrary.apis.AudioManagerApi;
import com.jalnetra.wearlibrary.connection.LinkNode;
import com.jalnetra.wearlibrary.wear.features.LicenseState;

import java.util.Map;
import java.util.Set;

/**
 * The watch half of the link. addApi starts it at application start; it learns the licence and the
 * settings from the phone.
 */
public class Connection extends LinkNode {
    private static Connection instance;

    private Connection(Context context) {
        super(context, WATCH_NODE, PHONE_NODE);
    }

    public static void addApi(Application application) {
        of(application);
        AudioManagerApi.init(application);
    }

    private static synchronized Connection start(final Context application) {
        if (instance != null) {
            instance.close();
        }
        instance = new Connection(application);
        // The phone's settings are stored where the watch app reads its preferences.
        instance.setReceiver(PATH_SETTINGS, new Receiver() {
            @Override
            @SuppressWarnings("unchecked")
            public void onReceive(String sourceNodeId, Object payload) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
                // Each value is stored by its runtime type; a payload that is not a map fails this
                // cast with ClassCastException.
                for (Map.Entry<String, ?> entry : ((Map<String, ?>) payload).entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof Boolean) {
                        editor.putBoolean(entry.getKey(), (Boolean) value);
                    } else if (value instanceof Integer) {
                        editor.putInt(entry.getKey(), (Integer) value);
                    } else if (value instanceof Long) {
                        editor.putLong(entry.getKey(), (Long) value);
                    } else if (value instanceof Float) {
                        editor.putFloat(entry.getKey(), (Float) value);
                    } else if (value instanceof Set) {
                        editor.putStringSet(entry.getKey(), (Set<String>) value);
                    } else {
                        // Anything not matched above is cast to String, so a value of another type
                        // throws here and the entries put so far are never applied.
                        editor.putString(entry.getKey(), (String) value);
                    }
                }
                // One apply for the whole map, so the preferences change together in memory and
                // are written to disk in the background.
                editor.apply();
            }
        });
        // LicenseState's constructor queries the phone, so asking for it here sends that query as
        // soon as the link starts.
        instance.feature(LicenseState.class);
        return instance;
    }

    /** The watch half of the application the context belongs to, started if it isn't yet. */
    public static synchronized Connection of(Context context) {
        Context application = context.getApplicationContext();
        // Compared by identity: the link is rebuilt whenever the caller's application context is
        // not the exact object the current link was made with.
        if (instance == null || instance.getContext() != application) {
            return start(application);
        }
        return instance;
    }

    public static <T> T get(Context context, Class<T> featureClass) {
        return of(context).feature(featureClass);
    }
}
