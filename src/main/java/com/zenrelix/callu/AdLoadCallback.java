/*
 * Receives the result of an interstitial load. On success it stores the ad in ActivityGuard's
 * shared field and attaches a FullScreenCallback, which reuses this callback's context and request
 * to load the next ad after dismissal. On failure it clears the field, so showAds does nothing.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;


final class AdLoadCallback extends InterstitialAdLoadCallback {
    final Context context;
    final AdRequest request;

    AdLoadCallback(Context context, AdRequest request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        // Replaces any earlier ad; showAds uses whatever is stored here.
        ActivityGuard.interstitialAd = interstitialAd;

        if (BuildConfig.DEBUG) {
            Log.d("InterstitialController", "onAdLoaded");
        }

        ActivityGuard.interstitialAd.setFullScreenContentCallback(new FullScreenCallback(this));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        if (BuildConfig.DEBUG) {
            Log.d("InterstitialController", "Interstitial ad FAILED to load, error message: " + loadAdError.getMessage());
        }

        ActivityGuard.interstitialAd = null;
    }
}
