package com.calldorado.ad;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.network.db.CustomReportingUtils;
import com.calldorado.stats.StatsReceiver;

import app.aftercall.AdResponse;
import app.aftercall.CustomAdReporting;

/**
 * Stand-in for the Calldorado caller-ID SDK's native ad provider base (the SDK is not served
 * here): a provider made for an ad profile loads (loadAd), shows its view (getView), tells its
 * handler, and reports stats and ad events.
 */
public abstract class BaseAdProvider {

    /** Hears the end of a load. */
    public interface AdHandler {
        void onLoaded();

        void onError(String error);
    }

    protected final Context context;
    protected AdProfileModel adProfile;
    protected AdHandler adHandler = new AdHandler() {
        @Override
        public void onLoaded() {
            Log.d("BaseAdProvider", "ad loaded");
        }

        @Override
        public void onError(String error) {
            Log.d("BaseAdProvider", "ad failed: " + error);
        }
    };

    public BaseAdProvider(Context context, AdProfileModel adProfile) {
        this.context = context;
        this.adProfile = adProfile;
    }

    public abstract void loadAd(Context context);

    public abstract void destroy();

    public abstract ViewGroup getView();

    public abstract boolean isReady();

    /** Stores an ad event for the custom ad report. */
    protected void sendEvent(AdResponse event) {
        CustomReportingUtils.d(context, new CustomAdReporting(null, null, null, event, null, context.getPackageName()));
    }

    protected void reportEvent(Context context, AdProfileModel model, String stat, String provider, String adUnit, String zone) {
        StatsReceiver.sendAdStat(context, model, stat + "_" + provider, zone);
    }

    protected void reportClick(Context context, AdProfileModel model, String provider, String adUnit, String zone) {
        StatsReceiver.sendAdStat(context, model, "ad_clicked_" + provider, zone);
    }

    protected void trackSource(Context context, String provider) {
        Log.d("BaseAdProvider", "click source " + provider);
    }
}
