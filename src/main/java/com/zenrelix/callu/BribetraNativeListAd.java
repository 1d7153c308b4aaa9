/*
 * Loads a batch of NUMBER_OF_ADS native ads from BribeTra into a singleton and hands them out one
 * at a time. loadAds applies the same premium and InterstitialController checks, releases any
 * earlier ads, starts an empty list and requests the batch. The listener wraps each returned ad
 * with its batch index, marks the set loaded and sends a local NATIVE_ADS_LIST_LOADED broadcast.
 * getNextAd rotates through the list and getAdAtPosition reads by index. Both return null until
 * the listener has fired.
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

import java.util.ArrayList;
import java.util.List;

public class BribetraNativeListAd {

    public static final String TAG = "BribetraNativeListAd";
    private boolean adLoaded = false;
    /**
     * Null before the first load and after resetAd. loadAds replaces it with an empty list before
     * the request is made.
     */
    List<MyBribetraAd> mNativeAds;

    final int NUMBER_OF_ADS = 3;
    /**
     * Index of the ad getNextAd returns next; resetAd sets it back to 0.
     */
    private int currentAd = 0;

    private static BribetraNativeListAd instance;

    public static BribetraNativeListAd getInstance() {
        if (instance == null) {
            instance = new BribetraNativeListAd();
        }

        return instance;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * A null list means nothing is held, so there is nothing to destroy. Otherwise every wrapped
     * ad is destroyed before the list and cursor are cleared.
     */
    public void resetAd() {
        if (mNativeAds == null) {
            return;
        }
        for (int i=0; i<mNativeAds.size(); i++) {
            BribeTra.Native.destroy(mNativeAds.get(i).nativeAd);
        }

        adLoaded = false;
        mNativeAds = null;
        currentAd = 0;
    }

    public void loadAds(final Context context) {
        //check if user has premium
        if (MainAppData.getInstance().isPremium()) {
            return;
        }

        //check whether ads may be loaded
        if (!InterstitialController.shouldLoadAds(context)) {
            return;
        }

        BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");

        NativeAdOptions ops = new NativeAdOptions.Builder()
                .withNbAds(NUMBER_OF_ADS)
                .usesIconViewForIcon()
                .usesMediaViewForCover()
                .build();

        // A fresh list is created on each call, after the previous ads are released. The callback
        // appends to whatever list the field holds when it fires.
        resetAd();
        mNativeAds = new ArrayList<>();

        BribeTraNativeEventListener bribeTraNativeEventListener =  new BribeTraNativeEventListener() {
            @Override
            public void onAdLoaded(List<NativeAd> nativeAds) {
                Log.e(TAG, "onAdLoaded, size:" + nativeAds.size());
                // A null list means resetAd ran after this request was made, so the arriving ads
                // are destroyed instead of kept.
                if (mNativeAds == null) {
                    for (int i=0; i<nativeAds.size(); i++) {
                        BribeTra.Native.destroy(nativeAds.get(i));
                    }
                    return;
                }
                for (int i=0; i<nativeAds.size(); i++) {
                    MyBribetraAd myBribetraAd = new MyBribetraAd(nativeAds.get(i));
                    // The index is the position within this batch, starting at 0.
                    myBribetraAd.index = i;
                    mNativeAds.add(myBribetraAd);
                }
                adLoaded = true;

                sendBroadcast(true);
            }

            @Override
            public void onLoadError(String error) {
                Log.e(TAG, "onLoadError: " + error);
            }
        };
        BribeTra.Native.load(context, ops, bribeTraNativeEventListener);
    }

    public MyBribetraAd getNextAd () {

        if (!adLoaded) {
            return null;
        }

        // With a single ad, only the first call returns it. After that call currentAd is 1, and
        // every later call returns null until resetAd.
        if (currentAd > 0 && mNativeAds.size() == 1) {
            return null;
        }

        // Wraps around, so with three ads successive calls return indices 0, 1, 2, 0, 1 and so on.
        if (currentAd == mNativeAds.size()) {
            currentAd = 0;
        }

        return  mNativeAds.get(currentAd++);
    }

    public MyBribetraAd getAdAtPosition (int pos) {
        try {
            if (!adLoaded) {
                return null;
            }

            // An out-of-range pos throws inside the try and yields null; for example, pos 3 with
            // three ads.
            return mNativeAds.get(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void sendBroadcast(boolean success) {
        Log.d("robotNativeAds", "Sending Broadcast Ads Loaded");
        Intent intent = new Intent(Consts.NATIVE_ADS_LIST_LOADED);
        if (success) {
            // Extra value 1 means success and 2 means failure; the only caller passes true, so
            // receivers see 1.
            intent.putExtra("ad_status_change", 1);
        } else {
            intent.putExtra("ad_status_change", 2);
        }

        // Uses the application instance as the context, so the broadcast needs no context from the
        // caller.
        LocalBroadcastManager.getInstance(CallRecorderApp.getInstance()).sendBroadcast(intent);
    }

}
