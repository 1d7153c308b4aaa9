/*
 * Provides one shared, lazily created object whose loadAds method assembles a native ad loader for
 * app-install and content ads, using the application object from CallRecorderApp as its context
 * and registering a listener for each ad type and for load failures.
 */
package com.zenrelix.callu;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdmobNativeListAd {
    /**
     * Stays null until the first getInstance call, which creates it.
     */
    private static AdmobNativeListAd instance = null;

    /**
     * Every call after the first returns the same object, so all callers share it.
     */
    public static AdmobNativeListAd getInstance(){
        if (instance == null) {
            instance = new AdmobNativeListAd();
        }
        return instance;
    }

    public void loadAds() {
        // Builds an ad loader for the ad unit; no request is started here
        new AdLoader.Builder(CallRecorderApp.getInstance(), "ca-app-pub-0000000000000000/0000000000")
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {

                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {

                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .build())
                .build();
    }
}
