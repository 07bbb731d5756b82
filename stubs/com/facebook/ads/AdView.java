// Stands in for com.facebook.ads.AdView of the Facebook Audience Network SDK, which can't be had
// here. The ad stand-in shows no ad: the banner is a view that stays empty and loads nothing.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A banner that never holds an ad.
 */
public class AdView extends RelativeLayout {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * No ad is served, so the banner stays empty.
     */
    public void loadAd() {
    }

    public void destroy() {
        removeAllViews();
    }
}
