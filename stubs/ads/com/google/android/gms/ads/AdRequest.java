// Stand-in for the Mobile Ads SDK (no registry here serves it): an ad request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * Builds an empty request; the SDK's builder also takes targeting options.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
