// Stand-in for the AppLovin MAX SDK (com.applovin), which no registry here serves. It loads no ad:
// a native ad view that stays empty (the binder's layout is never inflated).
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
    }
}
