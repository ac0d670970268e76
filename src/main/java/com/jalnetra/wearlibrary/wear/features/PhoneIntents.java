/*
 * Asks the phone, through PhoneActions, to open the companion app's shop and reports the outcome
 * in a short toast.
 */
package com.jalnetra.wearlibrary.wear.features;

import android.content.Context;
import android.widget.Toast;

import com.jalnetra.wearlibrary.R;

import java.io.Serializable;

/**
 * Opens screens of the companion app on the phone.
 */
public class PhoneIntents {
    /**
     * Sent as the action; its class selects the phone's executor, and source travels with it.
     */
    public static class OpenShopAction implements Serializable {
        public String source;
    }

    public static void openCompanionAppShop(final Context context, String source) {
        OpenShopAction action = new OpenShopAction();
        action.source = source;
        PhoneActions.execute(context, action, new PhoneActions.PhoneActionCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(context, R.string.link_continue_on_phone, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String message) {
                // Shows the exception message the phone sent back as it is.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTimeout() {
                // Shown after 30 seconds without a reply.
                Toast.makeText(context, R.string.link_phone_unreachable, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
