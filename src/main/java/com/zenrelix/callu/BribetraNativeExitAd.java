/*
 * Keeps a single BribeTra native ad in a lazily created singleton. loadAd stops early for premium
 * users or when InterstitialController disallows ads. Otherwise it sets the app key and requests
 * one ad, and its listener keeps the first result and marks it loaded. getNativeAd hands the ad
 * out only while loaded. resetAd destroys the ad and clears both fields.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.util.Log;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BribeTraNativeEventListener;
import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.NativeAdOptions;

import java.util.List;

public class BribetraNativeExitAd {

    public static final String TAG = "BribetraNativeExitAd";
    private boolean adLoaded = false;
    NativeAd nativeAd = null;

    private static BribetraNativeExitAd instance;

    public static BribetraNativeExitAd getInstance() {
        if (instance == null) {
            instance = new BribetraNativeExitAd();
        }

        return instance;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void resetAd() {
        BribeTra.Native.destroy(nativeAd);
        adLoaded = false;
        nativeAd = null;
    }

    public NativeAd getNativeAd() {
        // After resetAd both conditions hold, so this returns null until the listener fires again.
        if (!adLoaded || nativeAd == null) {
            return null;
        }
        return nativeAd;
    }

    public void loadAd(final Context context) {
        //check if user has premium
        if (MainAppData.getInstance().isPremium()) {
            return;
        }

        //check whether ads may be loaded
        if (!InterstitialController.shouldLoadAds(context)) {
            return;
        }

        BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");

        BribeTraNativeEventListener bribeTraNativeEventListener =  new BribeTraNativeEventListener() {
            @Override
            public void onAdLoaded(List<NativeAd> nativeAds) {
                Log.e(TAG, "onAdLoaded");
                adLoaded = true;
                // Only element 0 is kept; the request below asks for one ad.
                nativeAd = nativeAds.get(0);
            }

            @Override
            public void onLoadError(String error) {
                // A failed load changes no fields, so an ad loaded earlier stays available.
                Log.e(TAG, "onLoadError: " + error);
            }
        };

        BribeTra.Native.load(context, new NativeAdOptions.Builder()
                .withNbAds(1)
                .usesIconViewForIcon()
                .usesMediaViewForCover()
                .build(), bribeTraNativeEventListener);
    }
}
