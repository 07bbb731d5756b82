// Stands in for com.android.billingclient.api.PurchasesUpdatedListener of Google Play Billing,
// which can't be had here (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /**
     * purchases is null when the flow brought none.
     */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
