package com.android.billingclient.api;

/** Test code's access to the billing stand-in's own store. */
public class TestBillingStore {
    public static void own(String productId) {
        synchronized (BillingClient.ownedProducts) {
            BillingClient.ownedProducts.add(productId);
        }
    }

    public static void clear() {
        synchronized (BillingClient.ownedProducts) {
            BillingClient.ownedProducts.clear();
        }
    }
}
