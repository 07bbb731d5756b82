// Stands in for com.android.billingclient.api.AcknowledgePurchaseParams of Google Play Billing,
// which can't be had here (see BillingClient).
package com.android.billingclient.api;

/**
 * The purchase to acknowledge, by its token.
 */
public final class AcknowledgePurchaseParams {
    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
