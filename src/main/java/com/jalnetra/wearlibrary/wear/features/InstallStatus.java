package com.jalnetra.wearlibrary.wear.features;

import android.app.Activity;
import android.widget.Toast;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.connection.Connection;

/**
 * Without the companion app on a connected phone, the watch screens have no data: a toast says so.
 */
public class InstallStatus {
    public static void showToast(Activity activity) {
        if (!Connection.of(activity).isPeerConnected()) {
            CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
            Toast.makeText(activity, activity.getString(R.string.link_install_on_phone, appName), Toast.LENGTH_LONG).show();
        }
    }
}
