/*
 * Lazily builds and loads a single AdMob banner. It does so only for non-premium users, only after
 * the install delay has passed, and only when the remote banner mode is 1. reset destroys the
 * banner so that a later load can build a new one.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Holds one banner, loaded only when the remote ad config turned banners on (mode 1).
 */
public class BannerAdManager {
    private static final String BANNER_AD_UNIT_ID = "YOUR_ADMOB_BANNER_UNIT_ID";
    private static BannerAdManager instance;
    private AdView adView;

    public static BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    public void load(Context context) {
        if (MainAppData.getInstance().isPremium() || MainAppData.getInstance().getUseBribetraBannerAd() != 1) {
            return;
        }
        // A non-null adView means a banner was already built, so repeated calls never create a
        // second one.
        if (!ActivityGuard.isInstallDelayPassed(context) || adView != null) {
            return;
        }
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(BANNER_AD_UNIT_ID);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failure is only logged and adView stays set, so load will not retry until
                // reset clears it.
                Log.d("BannerAds", "Banner failed to load: " + loadAdError.getMessage());
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void reset() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
