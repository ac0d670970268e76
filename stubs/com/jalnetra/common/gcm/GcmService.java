package com.jalnetra.common.gcm;

import android.content.Context;

/**
 * Push messages from the maker's server go to the callback. No push server can be reached here, so
 * none arrives.
 */
public class GcmService {
    private static ShowNotificationActionCallback callback;

    public static void init(Context context, ShowNotificationActionCallback callback) {
        GcmService.callback = callback;
    }
}
