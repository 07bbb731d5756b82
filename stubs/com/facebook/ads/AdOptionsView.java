// Stands in for com.facebook.ads.AdOptionsView of the Facebook Audience Network SDK, which can't
// be had here. The ad stand-in shows no ad, so there are no ad options: an empty view.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {

    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }

    /**
     * There is no icon to colour.
     */
    public void setIconColor(int iconColor) {
    }
}
