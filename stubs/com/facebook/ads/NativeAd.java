// Stands in for com.facebook.ads.NativeAd of the Facebook Audience Network SDK, which can't be
// had here. The ad stand-in shows no ad: no NativeAd is ever made (NativeAdsManager gives none),
// so it has no content.
package com.facebook.ads;

import android.view.View;

import java.util.List;

/**
 * A native ad; the stand-in makes none.
 */
public class NativeAd {

    private NativeAd() {
    }

    public boolean isAdInvalidated() {
        return true;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
    }
}
