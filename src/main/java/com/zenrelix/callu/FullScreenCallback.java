package com.zenrelix.callu;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;


/**
 * Completes the show cycle: showCalled is cleared when the ad closes or fails to show, and a new
 * load starts only after dismissal.
 */
class FullScreenCallback extends FullScreenContentCallback {
    final AdLoadCallback loadCallback;

    FullScreenCallback(AdLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Called when fullscreen content is dismissed.
        if (BuildConfig.DEBUG) {
            Log.d("InterstitialController", "The ad was dismissed.");
        }

        ActivityGuard.showCalled = false;
        // load the next ad after dismissal
        ActivityGuard.loadAd(loadCallback.context, loadCallback.request);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when fullscreen content failed to show.
        if (BuildConfig.DEBUG) {
            Log.d("InterstitialController", "The ad failed to show.");
        }

        // interstitialAd is left as is and no new load is started, so the next showAds may offer
        // the same ad again.
        ActivityGuard.showCalled = false;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Called when fullscreen content is shown.
        // Clear the reference so the same ad is not shown a second time.
        ActivityGuard.interstitialAd = null;
        if (BuildConfig.DEBUG) {
            Log.d("InterstitialController", "The ad was shown.");
        }

        // Set here as well as in showAds, so the flag holds for any show that reaches this
        // callback.
        ActivityGuard.showCalled = true;
    }
}
