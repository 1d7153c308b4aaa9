/*
 * Loads a medium-rectangle banner through a Google Mobile Ads AdView for the ad profile it is
 * given. XSx(Context) is the request entry: it either reports no fill or calls loadAd. loadAd
 * builds the view, attaches a DfpAdListener that receives this loader, sends a request built by
 * AdRequestHelper, and only then stores the view in the adView field. The other overrides all read
 * that field: jaG hands the view out, nD reports whether one exists, and gKg destroys it. So they
 * return null, false or do nothing until loadAd has run.
 */
package app.aftercall;

import android.content.Context;
import android.view.ViewGroup;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.data_models.AdProfileModel;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BiddingBannerAdLoader extends com.calldorado.ad.PDq {

    /**
     * Stays null until loadAd assigns it, which happens right after the request is sent and not
     * when the ad arrives, so nD can be true before any ad has loaded.
     */
    private AdView adView;

    public BiddingBannerAdLoader(Context context, AdProfileModel adProfileModel) {
        super(context, adProfileModel);
        // These null checks run only after the superclass constructor has already received both
        // arguments.
        Intrinsics.checkNotNullParameter(context, "");
        Intrinsics.checkNotNullParameter(adProfileModel, "");

    }

    /**
     * Holds no state; its only constructors are the private no-argument one and the marker
     * overload that delegates to it.
     */
    public static final BiddingBannerAdLoaderCompanion Companion = new BiddingBannerAdLoaderCompanion((DefaultConstructorMarker) null);

    /**
     * Without nD_3.x(), FkK.XSx gets "Force no fill" and no AdView is created. The ad_requested
     * event is built only when getConfigs().getAdConfig().isAdEventLoggingEnabled() holds, after loadAd.
     */
    @Override
    public final void XSx(Context context) {
        Logger.log("BiddingBannerAdLoader", "requestAd: Started");

        if (!nD_3.x()) {
            FkK.XSx("Force no fill");
        } else {
            loadAd();
            if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()) {
                // The event carries nD_3.v(), the same value loadAd uses as ad unit id when nD_3.t
                // is false, and the identity hash of the profile object as its last field.
                AdResponse event = new AdResponse("dfp_open_bidding", "ad_requested", null, null, nD_3.v(), Integer.valueOf(nD_3.hashCode()));
                XSx(event);
            }
        }
    }

    public final void loadAd() {
        Logger.log("BiddingBannerAdLoader", "load: Start loading");

        AdView adView = new AdView(PDq_2);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        // When nD_3.t(context) is true a fixed unit id literal is used, otherwise the profile's
        // own value from nD_3.v().
        adView.setAdUnitId(nD_3.t(adView.getContext()) ? "bVR92aT" : nD_3.v());
        Context context = adView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "");

        // The listener gets this loader so load callbacks can report back to it.
        adView.setAdListener(new DfpAdListener(context, this));

        Logger.log("BiddingBannerAdLoader", "LOAD NOW");

        Context context2 = adView.getContext();
        Intrinsics.checkNotNullExpressionValue(context2, "");
        AdProfileModel adProfileModel = nD_3;
        Intrinsics.checkNotNullExpressionValue(adProfileModel, "");

        // The load is asynchronous, so its outcome arrives only through the DfpAdListener set
        // above.
        adView.loadAd(AdRequestHelper.buildAdRequest(context2, adProfileModel));

        Unit unit = Unit.INSTANCE;
        this.adView = adView;
    }

    @Override
    public final void gKg() {
        AdView adView2 = this.adView;
        if (adView2 != null) {
            // The field is not cleared after destroy, so nD keeps returning true and jaG keeps
            // returning the destroyed view.
            adView2.destroy();
        }
    }


    @Override
    public final ViewGroup jaG() {
        return this.adView;
    }


    @Override
    public final boolean nD() {
        return this.adView != null;
    }

    public static final class BiddingBannerAdLoaderCompanion {
        private BiddingBannerAdLoaderCompanion() {
        }

        public BiddingBannerAdLoaderCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
