// Stands in for com.android.billingclient.api.BillingClientStateListener of Google Play Billing,
// which can't be had here (see BillingClient).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
