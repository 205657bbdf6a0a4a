// Stand-in for the Mobile Ads SDK (no registry here serves it): a banner slot with no ad network
// behind it. loadAd shows a plain placeholder so that a person sees the banner was requested.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs no ad size or unit id set first, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.rgb(0xFF, 0xB3, 0x00));
        setVisibility(VISIBLE);
    }
}
