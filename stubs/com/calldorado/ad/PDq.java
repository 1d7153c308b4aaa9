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
 * Stand-in for the Calldorado caller-ID SDK's ad provider base (the SDK is not served here): a
 * provider tells whether it holds a loaded ad (nD) and destroys it (gKg). A provider made for an
 * ad profile requests its ad (XSx(Context)), shows it in jaG(), tells its load listener (FkK) and
 * click listener (Skf), and reports stats and ad events.
 */
public abstract class PDq {

    /** Hears the end of a load: XSx(error) or jaG() when loaded. */
    public interface LoadListener {
        void XSx(String error);

        void jaG();
    }

    /** Hears a click on the ad. */
    public interface ClickListener {
        void onClick();
    }

    protected Context PDq_2;
    protected AdProfileModel nD_3;
    protected LoadListener FkK = new LoadListener() {
        @Override
        public void XSx(String error) {
            Log.d("PDq", "ad failed: " + error);
        }

        @Override
        public void jaG() {
            Log.d("PDq", "ad loaded");
        }
    };
    protected ClickListener Skf = new ClickListener() {
        @Override
        public void onClick() {
            Log.d("PDq", "ad clicked");
        }
    };
    private apE.nD errorKind;

    public PDq() {
    }

    public PDq(Context context, AdProfileModel model) {
        this.PDq_2 = context;
        this.nD_3 = model;
    }

    /** True while the provider holds a loaded ad. */
    public abstract boolean nD();

    /** Destroys the loaded ad. */
    public void gKg() {
    }

    /** Requests the ad. */
    public void XSx(Context context) {
    }

    /** The view that shows the ad. */
    public ViewGroup jaG() {
        return null;
    }

    /** The provider's ad profile. */
    public AdProfileModel XSx() {
        return nD_3;
    }

    /** The profile's ad unit id. */
    public String lin() {
        return nD_3 == null ? null : nD_3.v();
    }

    /** The load listener. */
    public LoadListener PDq() {
        return FkK;
    }

    /** Ends the load with an error. */
    public void XSx(String error) {
        FkK.XSx(error);
    }

    /** Keeps why the provider holds no ad. */
    public void XSx(apE.nD kind) {
        errorKind = kind;
    }

    /** Stores an ad event for the custom ad report. */
    public void XSx(AdResponse event) {
        CustomReportingUtils.d(PDq_2, new CustomAdReporting(null, null, null, event, null, PDq_2 == null ? null : PDq_2.getPackageName()));
    }

    /** Reports a stat for provider. */
    public void KbT(Context context, AdProfileModel model, String stat, String provider, String adUnit, String zone) {
        StatsReceiver.sendAdStat(context, model, stat + "_" + provider, zone);
    }

    /** Reports a stat. */
    public void jaG(Context context, AdProfileModel model, String stat, String zone) {
        StatsReceiver.sendAdStat(context, model, stat, zone);
    }

    /** Reports a click for provider. */
    public void nD(Context context, AdProfileModel model, String provider, String adUnit, String zone) {
        StatsReceiver.sendAdStat(context, model, "ad_clicked_" + provider, zone);
    }

    /** Keeps provider as the source of the last click. */
    public void nD(Context context, String provider) {
        Log.d("PDq", "click source " + provider);
    }
}
