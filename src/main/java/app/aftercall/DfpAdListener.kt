/*
 * Passes Google Mobile Ads AdListener callbacks for dfp_open_bidding on to an ad provider. Each
 * callback logs, reports through provider methods and AdRequestHelper.sendAdEvent, and then, when
 * isAdEventLoggingEnabled() is true, gives adProvider.XSx an AdResponse carrying the provider's
 * lin() and hashCode. The closed flag ties the callbacks together: onAdClosed sets it,
 * onAdImpression clears it, and while it is set, click, close and open reporting is skipped. Load
 * failures take one of two paths, depending on whether the error code is no fill.
 */
package app.aftercall

import android.content.Context
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.PDq
import com.calldorado.ad.apE
import com.calldorado.util.IntentUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * Turns Google AdListener callbacks into reports on adProvider. Every callback also sends an
 * AdResponse when the application flag is true.
 */
class DfpAdListener(var context: Context, private var adProvider: PDq) : AdListener() {

    /**
     * Set at the end of onAdClosed and cleared by onAdImpression. While it is true, click, close
     * and open callbacks skip their reporting but still send the AdResponse.
     */
    private var closed = false
    val tag: String? = DfpAdListener::class.simpleName

    override fun onAdClicked() {
        if (!closed) {
            Logger.log(adProvider.javaClass.simpleName, "onAdClicked  " + Thread.currentThread())

            // Each argument taken from adProvider.XSx() checks it for null first and uses an empty
            // string in its place.
            adProvider.nD(
                context,
                adProvider.XSx(),
                "dfp_open_bidding",
                if (adProvider.XSx() == null) "" else adProvider.XSx().v(),
                if (adProvider.XSx() == null) "" else adProvider.XSx().n()
            )
            adProvider.nD(context, "dfp_open_bidding")
            AdRequestHelper.sendAdEvent(context, "onAdClicked")
        }
        // The flag is read again on every callback, so a config change applies from the next
        // event.
        val appStartTime =
            CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()

        if (appStartTime) {
            AdResponse(
                "dfp_open_bidding",
                "ad_click",
                null,
                null,
                adProvider.lin(),
                adProvider.hashCode()
            ).let { adEvent -> adProvider.XSx(adEvent) }
        }
    }

    override fun onAdClosed() {
        if (!closed) {
            Logger.log(adProvider.javaClass.simpleName, "onAdClosed  " + Thread.currentThread())

            adProvider.KbT(
                context,
                adProvider.XSx(),
                "ad_closed",
                "dfp_open_bidding",
                if (adProvider.XSx() == null) "" else adProvider.XSx().v(),
                if (adProvider.XSx() == null) "" else adProvider.XSx().n()
            )
            AdRequestHelper.sendAdEvent(context, "onAdClosed")
        }
        val appStartTime =
            CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()

        if (appStartTime)     {
            AdResponse(
                "dfp_open_bidding",
                "ad_closed",
                null,
                null,
                adProvider.lin(),
                adProvider.hashCode()
            ).let { adEvent -> adProvider.XSx(adEvent) }
        }
        // The flag is set after the reporting above, so the first close after an impression is
        // reported and later closes are not, until onAdImpression runs.
        closed = true
    }

    override fun onAdFailedToLoad(e: LoadAdError) {
        Logger.log(adProvider.javaClass.simpleName, "onAdFailedToLoad: ${e.message}")

        // Logs one line for each mediation adapter tried; when responseInfo or its list is null,
        // nothing is logged.
        e.responseInfo?.adapterResponses?.forEach { adRes ->
            Logger.log(
                getAdProvider().javaClass.simpleName,
                "onAdFailedToLoad: " +
                    "Adapter = ${adRes.adapterClassName}, " +
                    "error = ${adRes.adError?.message}"
            )
        }

        // Only the no fill code skips the waterfall_nofill_error report and broadcast; any other
        // code is marked ERROR_GENERIC and sends both.
        if (AdRequest.ERROR_CODE_NO_FILL == e.code) {
            adProvider.XSx(apE.nD.ERROR_NO_FILL)
        } else {
            adProvider.XSx(apE.nD.ERROR_GENERIC)
            adProvider.jaG(
                context,
                adProvider.XSx(),
                "waterfall_nofill_error",
                if (adProvider.XSx() == null) "" else adProvider.XSx().n()
            )

            IntentUtil.i(
                context,
                "waterfall_nofill_error",
                IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics,
                if (adProvider.XSx() == null) "" else adProvider.XSx().v()
            )
        }

        // Runs on both paths, after the status above has been set.
        adProvider.KbT(
            context,
            adProvider.XSx(),
            "ad_failed",
            "dfp_open_bidding",
            if (adProvider.XSx() != null) adProvider.XSx().v() else "",
            if (adProvider.XSx() != null) adProvider.XSx().n() else ""
        )
        AdRequestHelper.sendAdEvent(context, "onAdFailedToLoad#${e.code}#${e.responseInfo}")

        // The error message is passed on whatever the error code is.
        adProvider.PDq().XSx(e.message)

        val appStartTime =
            CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()

        if (appStartTime) {
            AdResponse(
                "dfp_open_bidding",
                "ad_failed",
                e.code,
                e.message,
                adProvider.lin(),
                adProvider.hashCode()
            ).let { adEvent -> adProvider.XSx(adEvent) }
        }
    }

    override fun onAdImpression() {
        Logger.log(adProvider.javaClass.simpleName, "onAdImpression  " + Thread.currentThread() + adProvider.XSx().O())
        AdRequestHelper.sendAdEvent(context, "onAdImpression")
        // Clearing the flag turns click, close and open reporting back on for this showing.
        closed = false
        val appStartTime =
            CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()

        if (appStartTime) {
            AdResponse(
                "dfp_open_bidding",
                "ad_impression",
                null,
                null,
                adProvider.lin(),
                adProvider.hashCode()
            ).let { adEvent -> adProvider.XSx(adEvent) }
        }
    }

    override fun onAdLoaded() {
        // Only a BiddingBannerAdLoader's view is cast to AdView to log its mediation adapter;
        // other providers skip this log line.
        if (adProvider is BiddingBannerAdLoader) {
            val adView = adProvider.jaG() as AdView
            val responseInfo = adView.responseInfo
            Logger.log(adProvider.javaClass.simpleName, "onAdLoded: ${responseInfo?.mediationAdapterClassName}")
        }
        Logger.log(adProvider.javaClass.simpleName, "onAdLoaded: ")
        adProvider.KbT(
            context,
            adProvider.XSx(),
            "ad_loaded",
            "dfp_open_bidding",
            if (adProvider.XSx() == null) "" else adProvider.XSx().v(),
            if (adProvider.XSx() == null) "" else adProvider.XSx().n()
        )
        AdRequestHelper.sendAdEvent(context, "onAdLoaded")
        // Unlike the failure path, no message is passed here.
        adProvider.PDq().jaG()

        val appStartTime =
            CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()

        if (appStartTime) {
            AdResponse(
                "dfp_open_bidding",
                "ad_success",
                null,
                null,
                adProvider.lin(),
                adProvider.hashCode()
            ).let { adEvent -> adProvider.XSx(adEvent) }
        }
    }

    override fun onAdOpened() {
        if (!closed) {

            Logger.log(adProvider.javaClass.simpleName, "onAdOpened  " + Thread.currentThread())
            AdRequestHelper.sendAdEvent(context, "onAdOpened")
            // onAdClicked checks closed again, so an open while it is false also produces the
            // click reports; with logging on, both ad_click and ad_opened AdResponses are sent.
            onAdClicked()
        }

        val appStartTime =
            CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()

        // Sent even when closed is true, like the AdResponse in every other callback.
        if (appStartTime) {
            AdResponse(
                "dfp_open_bidding",
                "ad_opened",
                null,
                null,
                adProvider.lin(),
                adProvider.hashCode()
            ).let { adEvent -> adProvider.XSx(adEvent) }
        }
    }

    fun getAdProvider(): PDq {
        return adProvider
    }
}
