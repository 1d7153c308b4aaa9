// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves. It loads no ad:
// a native-ad loader whose every load reports "no fill" to its AdListener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final AdListener adListener;

    AdLoader(Builder builder) {
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        LoadAdError.postNoFill(adListener);
    }

    /**
     * maxNumberOfAds is ignored: the real loader asks for up to that many native ads, but here one
     * "no fill" report is posted.
     */
    public void loadAds(AdRequest adRequest, int maxNumberOfAds) {
        LoadAdError.postNoFill(adListener);
    }

    public static class Builder {
        final Context context;
        final String adUnitId;
        NativeAd.OnNativeAdLoadedListener nativeAdListener;
        NativeAdOptions nativeAdOptions;
        AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            nativeAdOptions = options;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
