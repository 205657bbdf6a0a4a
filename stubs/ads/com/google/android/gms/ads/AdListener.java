// Stand-in for the Mobile Ads SDK (no registry here serves it): the callback the app overrides.
package com.google.android.gms.ads;

public class AdListener {
    /**
     * The SDK's AdListener has more callbacks; only onAdLoaded exists here.
     */
    public void onAdLoaded() {
    }
}
