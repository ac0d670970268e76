package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalnetra.wearlibrary.connection.LinkNode;
import com.jalnetra.wearlibrary.phone.connection.Connection;

import java.util.HashMap;

/**
 * The app's settings are kept on the phone; the watch gets a copy of them whenever they change.
 */
public class ApplicationSettings {
    private final Context context;
    // SharedPreferences holds its listeners weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            sendToWatch();
        }
    };

    public ApplicationSettings(Context context) {
        this.context = context;
    }

    /** Stores the defaults of the preferences XML, then sends the settings to the watch. */
    public void setDefaultValues(int preferencesXmlResId) {
        PreferenceManager.setDefaultValues(context, preferencesXmlResId, false);
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(listener);
        sendToWatch();
    }

    private void sendToWatch() {
        Connection.of(context).send(LinkNode.PATH_SETTINGS, new HashMap<>(PreferenceManager.getDefaultSharedPreferences(context).getAll()));
    }
}
