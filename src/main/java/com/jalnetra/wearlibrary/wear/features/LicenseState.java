/*
 * Holds whether the phone reports the full version, kept current by a standing PhoneData
 * subscription opened in the constructor.
 */
package com.jalnetra.wearlibrary.wear.features;

import android.content.Context;

import com.jalnetra.wearlibrary.wear.connection.Connection;

import java.io.Serializable;

/**
 * The licence as the phone reports it. Until the phone says otherwise, the watch is unlicensed.
 */
public class LicenseState {
    /**
     * Has no fields, so every instance serialises the same and all LicenseState objects share one
     * PhoneData key.
     */
    public static class LicenseSelector implements Serializable {
    }

    /**
     * False until the first answer arrives.
     */
    private boolean fullVersion;

    public LicenseState(final Context context) {
        PhoneData.query(context, new LicenseSelector(), new PhoneData.PhoneDataCallback<Boolean>() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void onDataReceived(Boolean data) {
                fullVersion = data;
            }
        });
    }

    public static boolean isFullVersion(Context context) {
        return Connection.get(context, LicenseState.class).fullVersion;
    }
}
