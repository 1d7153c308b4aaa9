/*
 * Keeps one after-call native ad preloaded for the process through a lazily created singleton.
 * Callers ask prepareAd whether a fresh ad is ready. When none is, prepareAd starts an AdLoader
 * request, unless premium status, the after-call setting or InterstitialController rule out ads,
 * or a load is already running. A successful load stores the ad, timestamps it and sends a local
 * broadcast so listeners can fetch it with getNativeAppInstallAd or getNativeContentAd. An ad
 * older than EXPIRY_PERIOD is destroyed and replaced on the next prepareAd call.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class GoogleNativeAfterCallAd {
    Context mctx;
    static final String TAG = "GoogleNativeAfterCallAd";
    /**
     * Created on the first getInstance call and kept afterwards.
     */
    private static GoogleNativeAfterCallAd instance = null;
    /**
     * Together with adLoading, gives three states: idle, loading and loaded. The loader callbacks
     * and resetAd move between them.
     */
    private boolean adLoaded = false;
    private NativeAppInstallAd nativeAppInstallAd = null;
    private NativeContentAd nativeContentAd = null;
    private boolean adLoading = false;
    private long loadTime = 0;
    private static final String ADMOB_FULL_NATIVE_AD = "ca-app-pub-0000000000000000/0000000000";
    /**
     * 1000 * 60 * 30 = 1,800,000 ms.
     */
    private static final int EXPIRY_PERIOD = (1000 *  60 * 30); // 30 minutes
    private boolean loadingFromError = false;

    private GoogleNativeAfterCallAd(){

    }

    public static GoogleNativeAfterCallAd getInstance(){
        if (instance == null){
            instance = new GoogleNativeAfterCallAd();
        }

        return instance;
    }



    /**
     * Returns true only when an ad loaded less than EXPIRY_PERIOD ago exists. Otherwise it may
     * start a load and returns false, so the caller must wait for the broadcast or ask again.
     * Example: an ad loaded at time t gives true at t + 20 minutes. At t + 31 minutes (1,860,000
     * ms, over the 1,800,000 ms limit) the ad is destroyed, a new load starts and false is
     * returned.
     */
    public boolean prepareAd(Context ctx) {
        mctx = ctx;
        boolean result = false;
        if (MainAppData.getInstance().isPremium()){
            return result;
        }

        if (!MainAppData.getInstance().getShowAfterCallMenu()) {
            return result;
        }

        if (!InterstitialController.shouldLoadAds(mctx)) {
            return result;
        }

        // A load in flight returns false without starting another.
        if (adLoading) {
            return result;
        }

        if (adLoaded){
            long now = System.currentTimeMillis();
            if ((now - loadTime) < EXPIRY_PERIOD) {
                result = true;
            } else {
                resetAd();
                loadAd(mctx);
            }

        } else {
            loadAd(mctx);
        }

        return result;
    }

    private void loadAd(Context mctx) {
        // Rechecks the same conditions as prepareAd before any request is made.
        if (MainAppData.getInstance().isPremium()){
            return;
        }
        if (!MainAppData.getInstance().getShowAfterCallMenu()) {
            return;
        }

        if (!InterstitialController.shouldLoadAds(this.mctx)) {
            return;
        }

        // Set before the request so that later prepareAd calls return early. Each callback clears
        // it.
        adLoading = true;

        Log.d(TAG,"Loading ad...");

        AdLoader.Builder builder = new AdLoader.Builder(mctx, ADMOB_FULL_NATIVE_AD);
        this.mctx = mctx;
        AdLoader adLoader = builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                Log.d(TAG,"App install ad loaded");
                // Each load fills only the field for the type it delivered. After resetAd the
                // other field stays null, so the getter for that type returns null.
                nativeAppInstallAd = appInstallAd;
                adLoaded = true;
                adLoading = false;
                loadTime = System.currentTimeMillis();
                sendBroadcast();
            }
        }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                Log.d(TAG,"Content ad loaded");
                nativeContentAd = contentAd;
                adLoaded = true;
                adLoading = false;
                loadTime = System.currentTimeMillis();
                sendBroadcast();
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG,"Failed to load ad");
                // On failure the state returns to idle, so the next prepareAd call starts a new
                // load.
                adLoading = false;
                resetAd();
            }
        }).build();



        // Devices listed with addTestDevice receive test ads instead of live ones.
        adLoader.loadAd(new AdRequest.Builder()
                .addTestDevice("7851814F7579A51F91737DC41A53B6DE")
                .addTestDevice("EAFA3F85EE8AB795FCE5222222744F4E")
                .addTestDevice("A43A36FA144C81C0E6E7D339A771D04E")
                .addTestDevice("EFC5A709BD514B8058941DD35AE6F4B5")
                .addTestDevice("1E42E56799C04D841852F58B9C7DC84D")
                .addTestDevice("63E85791F53A9481128AC8055DC739E9")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build());

    }

    /**
     * Destroys any held ads and returns to idle. prepareAd calls it when the ad has expired, and
     * the failure callback calls it after an error.
     */
    public void resetAd(){
        adLoaded = false;
        adLoading = false;
        if (nativeAppInstallAd != null){
            nativeAppInstallAd.destroy();
            nativeAppInstallAd = null;
        }

        if (nativeContentAd != null){
            nativeContentAd.destroy();
            nativeContentAd = null;
        }
    }

    public NativeContentAd getNativeContentAd(){
        NativeContentAd result = null;
        // Returns null until a load has finished, even if the field is set.
        if (adLoaded){
            result = nativeContentAd;
        }
        return result;
    }

    public NativeAppInstallAd getNativeAppInstallAd(){
        NativeAppInstallAd result = null;
        if (adLoaded){
            result = nativeAppInstallAd;
        }
        return result;
    }

    private void sendBroadcast(){
        Log.d(TAG, "Sending Broadcast After call ad Ad Loaded");
        Intent intent = new Intent(Consts.AFTER_CALL_AD_LOADED);
        // The extra value 3 marks the status change for receivers of Consts.AFTER_CALL_AD_LOADED.
        // Sending through the application instance means no caller context is needed.
        intent.putExtra("ad_status_change", 3);
        LocalBroadcastManager.getInstance(CallRecorderApp.getInstance()).sendBroadcast(intent);
    }
}
