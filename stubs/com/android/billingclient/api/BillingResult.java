// Stands in for com.android.billingclient.api.BillingResult of Google Play Billing, which can't
// be had here (see BillingClient).
package com.android.billingclient.api;

/**
 * The answer code of a billing call (BillingClient.BillingResponseCode).
 */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
