package com.jalnetra.wearlibrary.phone.connection;

import android.app.Application;
import android.content.Context;

import com.jalnetra.wearlibrary.apis.AudioManagerApi;
import com.jalnetra.wearlibrary.connection.LinkNode;
import com.jalnetra.wearlibrary.phone.features.Analytics;
import com.jalnetra.wearlibrary.phone.features.LicenseState;
import com.jalnetra.wearlibrary.phone.marketing.InAppShop;
import com.jalnetra.wearlibrary.phone.util.WearCrashReportingPhone;

/**
 * The phone half of the link. It starts with addApi, or with the first handler registered, and
 * answers the watch's queries and actions.
 */
public class Connection extends LinkNode {
    private static Connection instance;

    private Connection(Context context) {
        super(context, PHONE_NODE, WATCH_NODE);
    }

    public static void addApi(Application application) {
        of(application);
        AudioManagerApi.init(application);
    }

    /** The phone half of the application the context belongs to, started if it isn't yet. */
    public static synchronized Connection of(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.getContext() != application) {
            if (instance != null) {
                instance.close();
            }
            instance = new Connection(application);
            instance.feature(LicenseState.class);
            instance.feature(Analytics.class);
            instance.feature(WearCrashReportingPhone.class);
            InAppShop.registerShopAction(application);
        }
        return instance;
    }

    public static <T> T get(Context context, Class<T> featureClass) {
        return of(context).feature(featureClass);
    }
}
