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
 * Stand-in for the Calldorado caller-ID SDK's banner loader base (the SDK is not served here): a
 * loader made for an ad profile loads (load), shows its view (getView), tells its callback and
 * click listener, and reports stats and ad events.
 */
public abstract class BaseAdLoader {

    /** Hears the end of a load. */
    public interface Callback {
        void onAdLoaded();

        void onAdError(String error);
    }

    /** Hears a click on the ad. */
    public interface AdListener {
        void onClick();
    }

    protected final Context context;
    protected final AdProfileModel model;
    protected Callback callback = new Callback() {
        @Override
        public void onAdLoaded() {
            Log.d("BaseAdLoader", "ad loaded");
        }

        @Override
        public void onAdError(String error) {
            Log.d("BaseAdLoader", "ad failed: " + error);
        }
    };
    protected AdListener adListener = new AdListener() {
        @Override
        public void onClick() {
            Log.d("BaseAdLoader", "ad clicked");
        }
    };

    public BaseAdLoader(Context context, AdProfileModel model) {
        this.context = context;
        this.model = model;
    }

    public abstract void load(Context context);

    public abstract ViewGroup getView();

    public abstract boolean isAdReady();

    public void destroy() {
    }

    protected void sendStat(Context context, AdProfileModel model, String stat, String provider, String adUnit, String zone) {
        StatsReceiver.sendAdStat(context, model, stat + "_" + provider, zone);
    }

    protected void sendClickStat(Context context, AdProfileModel model, String provider, String adUnit, String zone) {
        StatsReceiver.sendAdStat(context, model, "ad_clicked_" + provider, zone);
    }

    protected void registerClick(Context context, String provider) {
        Log.d("BaseAdLoader", "click source " + provider);
    }

    /** Stores an ad event for the custom ad report. */
    protected void reportEvent(AdResponse event) {
        CustomReportingUtils.d(context, new CustomAdReporting(null, null, null, event, null, context.getPackageName()));
    }
}
