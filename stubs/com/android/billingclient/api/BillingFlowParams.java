// Stands in for com.android.billingclient.api.BillingFlowParams of Google Play Billing, which
// can't be had here (see BillingClient).
package com.android.billingclient.api;

/**
 * The product a billing flow is for.
 */
public final class BillingFlowParams {
    private SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
