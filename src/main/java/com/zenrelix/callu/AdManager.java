package com.zenrelix.callu;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds up to NUMBER_OF_ADS native ads for the recordings list. Each arriving ad gets the next ad
 * index and is announced by a local nativeAdsListLoadedAction broadcast with ad_status_change 1; a
 * failed load sends 2.
 */
public class AdManager {
    private static final String TAG = "ListAds";
    static final int NUMBER_OF_ADS = 3;
    private static AdManager instance;

    private final List<NativeAdHolder> adHolders = new ArrayList<>();
    /**
     * Index of the ad getNextAdHolder gives next; the list adapter sets it back to 0 before each
     * pass over its spacers.
     */
    public int nextAdIndex = 0;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public boolean isAdLoaded() {
        return !adHolders.isEmpty();
    }

    public NativeAdHolder getAdHolder(int index) {
        if (index < 0 || index >= adHolders.size()) {
            return null;
        }
        return adHolders.get(index);
    }

    /**
     * Hands the ads out in rotation (0, 1, 2, 0, ...); null while none is loaded.
     */
    public NativeAdHolder getNextAdHolder() {
        if (adHolders.isEmpty()) {
            return null;
        }
        NativeAdHolder holder = adHolders.get(nextAdIndex % adHolders.size());
        nextAdIndex++;
        return holder;
    }

    public void loadListAds(Context context) {
        if (MainAppData.getInstance().isPremium()) {
            return;
        }
        if (!ActivityGuard.isInstallDelayPassed(context)) {
            return;
        }
        try {
            AdLoader adLoader = new AdLoader.Builder(context, MainAppData.getInstance().getCallListNativeAdId())
                    .forNativeAd(this::onAdLoaded)
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d(TAG, "List ads failed to load: " + loadAdError.getMessage());
                            sendBroadcast(2);
                        }
                    }).build();
            adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);
        } catch (Exception e) {
            Log.e(TAG, "load list ads err", e);
            ErrorReporter.recordError(e);
        }
    }

    private void onAdLoaded(NativeAd nativeAd) {
        if (adHolders.size() >= NUMBER_OF_ADS) {
            nativeAd.destroy();
            return;
        }
        NativeAdHolder holder = new NativeAdHolder(nativeAd);
        holder.adIndex = adHolders.size();
        adHolders.add(holder);
        sendBroadcast(1);
    }

    private void sendBroadcast(int status) {
        Intent intent = new Intent(Constants.nativeAdsListLoadedAction);
        intent.putExtra("ad_status_change", status);
        LocalBroadcastManager.getInstance(CallRecorderApp.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Destroys every held ad, so the next loadListAds starts from ad index 0.
     */
    public void reset() {
        for (NativeAdHolder holder : adHolders) {
            holder.nativeAd.destroy();
        }
        adHolders.clear();
        nextAdIndex = 0;
    }
}
