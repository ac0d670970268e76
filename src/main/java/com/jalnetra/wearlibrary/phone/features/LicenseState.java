package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;

import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.marketing.InAppShop;
import com.jalnetra.wearlibrary.phone.util.ExecutionQueue;

/**
 * The licence is the full version bought in the shop; the watch asks for it over the link.
 */
public class LicenseState {
    public interface OnUpdateLicensedListener {
        void onUpdateLicensed();
    }

    private OnUpdateLicensedListener listener;

    public LicenseState(final Context context) {
        PhoneData.register(context, com.jalnetra.wearlibrary.wear.features.LicenseState.LicenseSelector.class, 0, 0, new ExecutionQueue(),
                new PhoneData.PhoneDataLoader<com.jalnetra.wearlibrary.wear.features.LicenseState.LicenseSelector, Boolean>() {
                    @Override
                    public Boolean loadData(com.jalnetra.wearlibrary.wear.features.LicenseState.LicenseSelector selector, boolean isNewInstance) {
                        return isFullVersion(context);
                    }
                });
    }

    public static boolean isFullVersion(Context context) {
        return InAppShop.getInstance() != null && InAppShop.getInstance().isFullVersionPurchased();
    }

    public static void setOnUpdateLicensedListenerListener(Context context, OnUpdateLicensedListener listener) {
        Connection.get(context, LicenseState.class).listener = listener;
    }

    /** The purchases may have changed: tells the listener and the watch. */
    public static void onPurchasesChanged(Context context) {
        LicenseState licenseState = Connection.get(context, LicenseState.class);
        if (licenseState.listener != null) {
            licenseState.listener.onUpdateLicensed();
        }
        PhoneData.reload(context, new com.jalnetra.wearlibrary.wear.features.LicenseState.LicenseSelector());
    }
}
