// Stand-in for Google Play Billing (com.android.billingclient). No store can be reached here, so it
// answers unpaid: a purchase flow ends as BILLING_UNAVAILABLE, and the owned products are those of
// this class's own store, which only test code fills.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<String> ownedProductIds);
    }

    static final Set<String> ownedProducts = new HashSet<>();

    private final PurchasesUpdatedListener listener;

    public BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public List<String> queryPurchases() {
        synchronized (ownedProducts) {
            return new ArrayList<>(ownedProducts);
        }
    }

    public void launchBillingFlow(Activity activity, String productId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(BILLING_UNAVAILABLE, queryPurchases());
            }
        });
    }
}
