/*
 * Keeps one BribeTra native ad in a lazily created singleton and announces when it arrives. loadAd
 * skips premium users and cases where InterstitialController disallows ads, sets the app key and
 * requests one ad. On success the listener stores the first result, marks it loaded and sends a
 * local PLAYER_AD_LOADED broadcast. Receivers can then fetch the ad with getNativeAd. After
 * resetAd destroys the ad and clears the flag, getNativeAd returns null until the next successful
 * load.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.BribeTraNativeEventListener;
import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.NativeAdOptions;

import java.util.List;

public class BribetraNativePlayerAd {

    public static final String TAG = "BribetraNativePlayerAd";
    private boolean adLoaded = false;
    NativeAd nativeAd = null;

    private static BribetraNativePlayerAd instance;

    public static BribetraNativePlayerAd getInstance() {
        if (instance == null) {
            instance = new BribetraNativePlayerAd();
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
                nativeAd = nativeAds.get(0);

                // The broadcast is sent after both fields are set, so a receiver that calls
                // getNativeAd at once gets the new ad.
                sendBroadcast();
            }

            @Override
            public void onLoadError(String error) {
                // No broadcast is sent on failure, so receivers only learn of successful loads.
                Log.e(TAG, "onLoadError: " + error);
            }
        };

        BribeTra.Native.load(context, new NativeAdOptions.Builder()
                .withNbAds(1)
                .usesIconViewForIcon()
                .usesMediaViewForCover()
                .build(), bribeTraNativeEventListener);
    }

    private void sendBroadcast() {
        Log.d(TAG, "Sending Broadcast Player Ad Loaded");
        Intent intent = new Intent(Consts.PLAYER_AD_LOADED);
        // The application instance serves as the context because the listener keeps no context of
        // its own.
        LocalBroadcastManager.getInstance(CallRecorderApp.getInstance()).sendBroadcast(intent);
    }
}
