// Stands in for com.facebook.ads.AudienceNetworkAds of the Facebook Audience Network SDK, which
// can't be had here. The ad stand-in shows no ad, so there is nothing to set up.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
