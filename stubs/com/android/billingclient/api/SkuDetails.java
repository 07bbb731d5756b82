// Stands in for com.android.billingclient.api.SkuDetails of Google Play Billing, which can't be
// had here (see BillingClient).
package com.android.billingclient.api;

/**
 * A product the store offers: its id and type.
 */
public final class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
