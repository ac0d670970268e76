package com.jalnetra.marketing;

import android.app.Activity;

import com.jalnetra.wearlibrary.wear.features.PhoneIntents;

/**
 * The watch's shop: the purchase happens on the phone.
 */
public class InAppShop {
    private static final InAppShop instance = new InAppShop();

    public static InAppShop getInstance() {
        return instance;
    }

    public void showShop(Activity activity, String source) {
        PhoneIntents.openCompanionAppShop(activity, source);
    }
}
