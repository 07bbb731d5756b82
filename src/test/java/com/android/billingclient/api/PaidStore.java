package com.android.billingclient.api;

/** Test code only: makes the billing stand-in hold a purchase (it answers unpaid otherwise). */
public final class PaidStore {

    public static void own(String json, String signature) throws Exception {
        BillingClient.ownedPurchases.add(new Purchase(json, signature));
    }

    public static boolean acknowledged() {
        return BillingClient.ownedPurchases.get(0).isAcknowledged();
    }

    public static void clear() {
        BillingClient.ownedPurchases.clear();
    }
}
