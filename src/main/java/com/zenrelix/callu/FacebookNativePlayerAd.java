/*
 * Keeps one shared native ad: loadAd requests it, onAdLoaded marks it ready, and getNativeAd
 * returns it only after that. resetAd clears it so the next loadAd starts over.
 */
package com.zenrelix.callu;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.EnumSet;

public class FacebookNativePlayerAd implements AdListener {

    private NativeAd nativeAd;

    private static FacebookNativePlayerAd instance = null;

    private boolean adLoaded = false;

    private FacebookNativePlayerAd() {

    }

    public static FacebookNativePlayerAd getInstance() {
        if (instance == null) {
            instance = new FacebookNativePlayerAd();
        }
        return instance;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void loadAd(Context c) {
        // A request is skipped only once an ad is loaded. A call during a pending request replaces
        // that request.
        if (nativeAd==null || adLoaded == false) {
            nativeAd = new NativeAd(c, "YOUR_FB_PLAYER_AD_PLACEMENT_ID");
            nativeAd.setAdListener(this);
            // Asks for the ad images to be cached along with the ad.
            nativeAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.IMAGE));
        }
    }

    public void resetAd() {
        adLoaded = false;
        nativeAd = null;
    }

    public NativeAd getNativeAd() {
        if (adLoaded) {
            return this.nativeAd;
        }

        return null;
    }

    /**
     * adLoaded stays false after an error, so a later loadAd retries.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        // Do nothing
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Only the current nativeAd counts, so late callbacks from a discarded ad are ignored.
        if (ad == nativeAd) {
            adLoaded = true;
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Do nothing
    }
}
