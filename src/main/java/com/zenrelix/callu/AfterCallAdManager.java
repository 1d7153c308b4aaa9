/*
 * Keeps at most one native ad for the screen shown after a call, shared through a lazily created
 * singleton. Callers go through requestAd, which checks the premium, ads-enabled and install-delay
 * gates. It returns true only while a held ad is under 30 minutes old; otherwise it starts a load
 * and returns false. When the loader delivers an ad, onAdLoaded stores it with a timestamp and
 * sends a local broadcast, so a waiting screen can then call getAd. release destroys the held ad
 * and clears both flags, so the next request loads a fresh one.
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


public class AfterCallAdManager {
    private static AfterCallAdManager instance;
    Context context;
    private boolean adLoaded = false;
    private NativeAd ad = null;
    /**
     * Set while a request is in flight so that repeated requestAd calls don't start parallel
     * loads. It is cleared on success, on failure and by release.
     */
    private boolean adLoading = false;

    /**
     * Wall-clock milliseconds at which the current ad arrived; requestAd compares against it to
     * decide whether the ad is still fresh.
     */
    private long adLoadedAt = 0;

    private AfterCallAdManager() {
    }

    public static AfterCallAdManager getInstance() {
        if (instance == null) {
            instance = new AfterCallAdManager();
        }
        return instance;
    }

    /**
     * Loader callback: the ad becomes visible through getAd before the broadcast goes out, so a
     * receiver that reacts to the broadcast finds it ready.
     */
    private void onAdLoaded(NativeAd ad) {
        if (BuildConfig.DEBUG) {
            Log.d("GoogleNativeAfterCallAd", "Ad loaded");
        }
        this.ad = ad;
        adLoaded = true;
        adLoading = false;
        adLoadedAt = System.currentTimeMillis();
        sendLoadedBroadcast();
    }

    /**
     * Repeats the gates from requestAd so that nothing is loaded for premium users, with ads off,
     * or before the install delay has passed.
     */
    private void loadAd(Context c) {

        if (MainAppData.getInstance().isPremium()) {
            return;
        }

        if (!MainAppData.getInstance().isAdsEnabled()) {
            return;
        }

        if (!ActivityGuard.isInstallDelayPassed(context)) {
            return;
        }

        adLoading = true;

        Log.d("GoogleNativeAfterCallAd", "Loading ad...");

        AdLoader.Builder builder = new AdLoader.Builder(c, "bVR92aT");
        context = c;

        builder.forNativeAd(nativeAd -> onAdLoaded(nativeAd));

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError loadError) {
                // Only the loading flag is cleared, with no retry here; the next requestAd call
                // starts a new attempt.
                adLoading = false;
                if (BuildConfig.DEBUG) {
                    Log.d("GoogleNativeAfterCallAd", "Failed to load ad: " + loadError.toString());
                }
            }
        }).build();

        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    private void sendLoadedBroadcast() {
        Log.d("GoogleNativeAfterCallAd", "Sending Broadcast After call ad Ad Loaded");
        Intent broadcastIntent = new Intent(Constants.afterCallAdLoadedAction);
        broadcastIntent.putExtra("ad_status_change", 3);
        // Sent through the application context, so receivers get it whichever context last asked
        // for an ad.
        Context thisApp = CallRecorderApp.getAppContext();
        LocalBroadcastManager.getInstance(thisApp).sendBroadcast(broadcastIntent);
    }

    /**
     * Returns null until a load succeeds and again after release, even if a destroyed ad object
     * was once held.
     */
    public NativeAd getAd() {
        if (adLoaded) {
            return ad;
        }
        return null;
    }

    public boolean requestAd(Context c) {
        context = c;
        if (MainAppData.getInstance().isPremium()) {
            return false;
        }

        if (!MainAppData.getInstance().isAdsEnabled()) {
            return false;
        }

        if (!ActivityGuard.isInstallDelayPassed(context)) {
            return false;
        }

        if (adLoading) {
            return false;
        }
        if (adLoaded) {
            long adAge = System.currentTimeMillis() - adLoadedAt;
            // 30 * 60 * 1000 = 1,800,000 ms; an ad loaded 31 minutes ago is destroyed, a reload
            // starts, and the caller gets false.
            if (adAge < 30 * 60 * 1000) {
                // Loaded ad is younger than 30 minutes, keep using it
                return true;
            } else {
                release();
            }
            // Reached only for a stale ad after release, so a replacement is fetched immediately.
            loadAd(context);
            return false;
        } else {
            loadAd(context);
            return false;
        }
    }

    /**
     * Calls destroy on the held ad before dropping it, and also clears the loading flag, so a load
     * still in flight can be restarted.
     */
    public void release() {
        adLoaded = false;
        adLoading = false;
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }
}
