// Stands in for com.android.billingclient.api.AcknowledgePurchaseResponseListener of Google Play
// Billing, which can't be had here (see BillingClient).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
