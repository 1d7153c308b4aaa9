package com.calldorado.ad.interstitial;

import android.content.Context;

import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.stats.StatsReceiver;

import app.aftercall.AdCallback;
import app.aftercall.ProgressListener;

/**
 * Stand-in for the Calldorado caller-ID SDK's interstitial loader base (the SDK is not served
 * here): a loader has its context, ad profile, callback and progress listener, loads, shows and
 * reports stats.
 */
public abstract class BaseInterstitialLoader {

    protected Context context;
    protected AdProfileModel adProfile;
    protected AdCallback callback;
    protected ProgressListener progressListener;

    public abstract void destroy();

    public abstract void loadAd(Context context);

    public abstract boolean isLoading();

    public abstract boolean show();

    protected void sendEvent(Context context, String stat, String provider, String adUnit, String zone) {
        StatsReceiver.sendAdStat(context, adProfile, stat + "_" + provider, zone);
    }
}
