package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.connection.Connection;

/**
 * Whether the watch app is there to talk to.
 */
public class InstallStatus {
    public static final int STATE_NOT_INSTALLED = 0;
    public static final int STATE_INSTALLED = 1;

    public interface Callback {
        void onStatusChanged(int stateId, String statusTitle, String statusMessage);
    }

    private final Context context;

    public InstallStatus(Context context) {
        this.context = context;
    }

    public void checkInstallStatus(int installTime, int appNameResId, Callback callback) {
        String appName = context.getString(appNameResId);
        if (Connection.of(context).isPeerConnected()) {
            callback.onStatusChanged(STATE_INSTALLED, context.getString(R.string.link_status_installed, appName),
                    context.getString(R.string.link_status_installed_message, appName));
        } else {
            callback.onStatusChanged(STATE_NOT_INSTALLED, context.getString(R.string.link_status_not_installed, appName),
                    context.getString(R.string.link_status_not_installed_message, appName));
        }
    }
}
