// Stands in for com.facebook.ads.AdSize of the Facebook Audience Network SDK, which can't be had
// here. The ad stand-in shows no ad, so a size only names the kind of banner.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
