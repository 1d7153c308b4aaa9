/*
 * Loads one native ad at a time and keeps it for later display. loadAd skips premium users and
 * installs still inside the guard's delay, then starts an asynchronous request. On success,
 * onAdLoaded replaces the stored ad and posts Constants.playerAdLoadedAction on the local
 * broadcast manager, after which getLoadedAd returns it. destroyAd releases the stored ad and
 * clears the loaded flag.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;


public class GoogleNativeAdManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static GoogleNativeAdManager instance = null;
    private boolean adLoaded = false;
    private NativeAd nativeAd = null;

    public static GoogleNativeAdManager getInstance() {
        if (instance == null) {
            instance = new GoogleNativeAdManager();
        }

        return instance;
    }

    private void onAdLoaded(NativeAd unifiedNativeAd) {
        if (BuildConfig.DEBUG) {
            Log.d("GoogleNativePlayerAd", "Ad loaded");
        }
        // A previous, different ad is destroyed before being replaced; if the same object is
        // delivered again, it is kept rather than destroyed.
        if (nativeAd != null && nativeAd != unifiedNativeAd) {
            nativeAd.destroy();
        }
        adLoaded = true;
        nativeAd = unifiedNativeAd;
        sendAdLoadedBroadcast();
    }

    private void sendAdLoadedBroadcast() {
        if (BuildConfig.DEBUG) {
            Log.d("GoogleNativePlayerAd", "Sending Broadcast Player Ad Loaded");
        }

        Intent intent = new Intent(Constants.playerAdLoadedAction);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(CallRecorderApp.getAppContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns null unless a load has completed and destroyAd has not run since.
     */
    NativeAd getLoadedAd() {
        if (adLoaded && nativeAd != null) {
            return nativeAd;
        } else {
            return null;
        }
    }

    boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Returns without requesting when the user is premium or the install delay has not passed.
     * Failure callbacks only log in debug builds and leave any stored ad in place. Exceptions
     * thrown while building or starting the request are logged and reported.
     */
    void loadAd(Context context) {
        if (MainAppData.getInstance().isPremium()) {
            return;
        }
        if (!ActivityGuard.isInstallDelayPassed(context)) {
            return;
        }
        try {
            AdLoader.Builder builder = new AdLoader.Builder(context, "bVR92aT");

            // Success is routed to onAdLoaded through a method reference.
            builder.forNativeAd(this::onAdLoaded);

            // Video ads start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if (BuildConfig.DEBUG) {
                        Log.d("GoogleNativePlayerAd", "Failed to load ad: " + loadAdError.toString());
                    }
                }
            }).build();

            AdRequest request = new AdRequest.Builder().build();

            adLoader.loadAd(request);

        } catch (Exception e) {
            Log.e("GoogleNativePlayerAd", "load native ad err", e);
            ErrorReporter.recordError(e);
        }
    }

    /**
     * With no ad stored, this only clears the flag.
     */
    void destroyAd() {
        adLoaded = false;

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
