/*
 * Keeps one process-wide shop that sells the FULL_VERSION product through a BillingClient and
 * reports every purchase change to LicenseState. init must run before getInstance returns anything
 * usable; it replaces any earlier instance and refreshes the license state at once. The watch
 * reaches the shop through registerShopAction, whose executor runs on an ExecutionQueue and posts
 * a notification whose tap sends the PendingIntent given to init. Purchase results arrive at the
 * listener built in the constructor, and onShopActivityResult refreshes the license state again.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.features.Analytics;
import com.jalnetra.wearlibrary.phone.features.LicenseState;
import com.jalnetra.wearlibrary.phone.features.PhoneActions;
import com.jalnetra.wearlibrary.phone.util.ExecutionQueue;
import com.jalnetra.wearlibrary.wear.features.PhoneIntents;

import java.util.List;

/**
 * Sells the full version through Play billing. The watch opens it through a notification that sends
 * the shop's PendingIntent.
 */
public class InAppShop {
    /**
     * Product id used both for the purchase query and for launching the billing flow.
     */
    public static final String FULL_VERSION = "full_version";
    /**
     * Notification channel id, also used as the notify tag with id 0, so a repeated request
     * replaces the earlier shop notification instead of adding a second one.
     */
    private static final String CHANNEL = "shop";

    /**
     * Set only by init and null until then, which registerShopAction checks before it shows the
     * notification.
     */
    private static InAppShop instance;

    private final Context context;
    private final int iconResId;
    private final int appNameResId;
    private final PendingIntent showShopPendingIntent;
    private final BillingClient billingClient;

    private InAppShop(Context context, int iconResId, int appNameResId, PendingIntent showShopPendingIntent) {
        // The application context is kept so the singleton does not hold on to an Activity passed
        // to init.
        this.context = context.getApplicationContext();
        this.iconResId = iconResId;
        this.appNameResId = appNameResId;
        this.showShopPendingIntent = showShopPendingIntent;
        // Each purchase update shows the shop-unavailable toast when the code is not OK, and in
        // every case has LicenseState re-read purchases, so a failed flow still refreshes the
        // license.
        billingClient = new BillingClient(new BillingClient.PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<String> ownedProductIds) {
                if (responseCode != BillingClient.OK) {
                    Toast.makeText(InAppShop.this.context, R.string.link_shop_unavailable, Toast.LENGTH_SHORT).show();
                }
                LicenseState.onPurchasesChanged(InAppShop.this.context);
            }
        });
    }

    /**
     * A second call replaces the instance and its BillingClient; LicenseState is refreshed right
     * away so the license reflects purchases known at start.
     */
    public static void init(Context context, int iconResId, int appNameResId, PendingIntent showShopPendingIntent) {
        instance = new InAppShop(context, iconResId, appNameResId, showShopPendingIntent);
        LicenseState.onPurchasesChanged(context);
    }

    /** Null before init. */
    public static InAppShop getInstance() {
        return instance;
    }

    public boolean isFullVersionPurchased() {
        // Queries the billing client on every call; true only when the owned ids include
        // FULL_VERSION.
        return billingClient.queryPurchases().contains(FULL_VERSION);
    }

    public void showShop(Activity activity, String source) {
        // source is only logged, to record where the shop was opened from.
        Analytics.logEvent(activity, "Shop", "Show shop: " + source);
        billingClient.launchBillingFlow(activity, FULL_VERSION);
    }

    public void onShopActivityResult(int requestCode, int resultCode, Intent data) {
        LicenseState.onPurchasesChanged(context);
    }

    /** The watch's request to open the shop shows a notification that opens it. */
    public static void registerShopAction(final Context context) {
        // Each watch request runs on this single-thread queue; when init has not run, execute
        // throws an exception carrying the shop-unavailable message instead of posting anything.
        PhoneActions.register(context, new ExecutionQueue(), PhoneIntents.OpenShopAction.class, new PhoneActions.PhoneActionExecutor<PhoneIntents.OpenShopAction>() {
            @Override
            public void execute(String sourceNodeId, PhoneIntents.OpenShopAction action) throws Exception {
                if (instance == null) {
                    throw new Exception(context.getString(R.string.link_shop_unavailable));
                }
                Analytics.logEvent(context, "Shop", "Shop opened from watch: " + action.source);
                instance.showShopNotification();
            }
        });
    }

    private void showShopNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created before every notify so it exists even on the first request;
        // creating an existing channel again does not add a second one.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.link_shop_channel), NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(iconResId)
                .setContentTitle(context.getString(appNameResId))
                .setContentText(context.getString(R.string.link_shop_notification))
                .setContentIntent(showShopPendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(CHANNEL, 0, notification);
    }
}
