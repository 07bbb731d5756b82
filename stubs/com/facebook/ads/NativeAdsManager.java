// Stands in for com.facebook.ads.NativeAdsManager of the Facebook Audience Network SDK, which
// can't be had here. The ad stand-in shows no ad: the manager never has an ad to give.
package com.facebook.ads;

import android.content.Context;

/**
 * Hands out native ads; with no ads served, there never is one.
 */
public class NativeAdsManager {

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    /**
     * No ad is served, so none is loaded.
     */
    public void loadAds() {
    }

    /**
     * Null: no ad was loaded.
     */
    public NativeAd nextNativeAd() {
        return null;
    }
}
