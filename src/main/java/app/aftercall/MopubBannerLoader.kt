/*
 * Loads a MoPub banner 250 high for an ad profile and reports its life cycle to the base loader's
 * callback, to stats and as broadcasts through AdRequestHelper.sendAdEvent. load checks fill and
 * OS version, picks the ad unit ID and, once MoPubInitializer finishes, runs requestAd on the main
 * dispatcher to build and load the view. Listener events then drive the callback, while destroyed
 * and clicked are state shared between destroy, isAdReady and the click handlers.
 */
package app.aftercall

import android.content.Context
import android.os.Build
import android.view.ViewGroup
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdLoadController
import com.calldorado.ad.BaseAdLoader
import com.calldorado.ad.data_models.AdProfileModel
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MopubBannerLoader(
    context: Context,
    model: AdProfileModel?
) : BaseAdLoader(context, model), MoPubView.BannerAdListener {

    private var adView: MoPubView? = null
    private var adUnitId = ""
    private var destroyed = false
    private var clicked = false

    override fun load(context: Context) {
        // A null model or a profile with fill disabled ends the load here with a "Force no fill"
        // error and no SDK work.
        if (model?.isFillEnabled() != true) {
            callback.onAdError("Force no fill")
            return
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            callback.onAdError("Unsupported Android version.")
            return
        }

        // In test mode the fixed ID replaces the profile's own. requestAd loads with whichever ID
        // is chosen here, but the request stat still reports the profile's ID.
        adUnitId = if (model.isTestMode(context)) "252412d5e9364a05ab77d9396346d73d" else model.getAdUnitId()

        MoPubInitializer.initSdk(
            context, adUnitId
        ) {
            CoroutineScope(Dispatchers.Main).launch {
                requestAd()
            }
        }
    }

    private fun requestAd() {
        Logger.debug(AdLoadController.TAG, "requestAd: ")
        val moPubView = MoPubView(context)
        moPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_250)
        moPubView.adUnitId = adUnitId
        moPubView.bannerAdListener = this
        // With autorefresh off, each requestAd produces at most one banner load.
        moPubView.setAutorefreshEnabled(false)
        moPubView.loadAd()

        if (CalldoradoApplication.getInstance(moPubView.context).getConfigs().getAdConfig().isRequestStatsEnabled()) {
            reportEvent(
                AdResponse("mopub_open_bidding", "ad_requested", null, null, model.getAdUnitId(), model.hashCode())
            )
        }

        // adView is assigned only after loadAd has been called, so getView and isAdReady see
        // nothing until requestAd returns.
        adView = moPubView
    }

    override fun destroy() {
        adView?.destroy()
        // The view reference is kept, but destroyed stays true, so from now on isAdReady reports
        // false.
        destroyed = true
    }

    override fun getView(): ViewGroup? {
        return adView
    }

    override fun isAdReady(): Boolean {
        return adView != null && !destroyed
    }

    override fun onBannerLoaded(banner: MoPubView) {
        Logger.debug(AdLoadController.TAG, "onBannerLoaded: ")
        sendStat(context, model, "ad_loaded", "mopub_open_bidding", model?.getAdUnitId() ?: "", model?.getZone() ?: "")
        AdRequestHelper.sendAdEvent(context, "onAdLoaded")
        callback.onAdLoaded()
    }

    override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
        Logger.debug(AdLoadController.TAG, "onBannerFailed: ${errorCode?.name}")
        sendStat(context, model, "ad_failed", "mopub_open_bidding", model?.getAdUnitId() ?: "", model.getZone())
        // The event string joins ordinal and name with '#': a code named CODE with ordinal 3 gives
        // "onAdFailedToLoad#3#CODE", and a null code gives "null" in both fields.
        AdRequestHelper.sendAdEvent(
            context, "onAdFailedToLoad#${errorCode?.ordinal}#${errorCode?.name}"
        )
        callback.onAdError(errorCode?.name)
    }

    override fun onBannerClicked(banner: MoPubView?) {
        if (clicked) return // a click is reported only once
        clicked = true

        Logger.debug(AdLoadController.TAG, "onBannerClicked: ")
        sendClickStat(context, model, "mopub_open_bidding", model?.getAdUnitId() ?: "", model?.getZone())
        registerClick(context, "mopub_open_bidding")
        AdRequestHelper.sendAdEvent(context, "onAdClicked")
    }

    /**
     * An expand counts as a click, and the clicked flag stops an expand after a click, or a second
     * expand, from sending the click stats again.
     */
    override fun onBannerExpanded(banner: MoPubView?) {
        onBannerClicked(banner)
        Logger.debug(AdLoadController.TAG, "onBannerExpanded: ")
    }

    override fun onBannerCollapsed(banner: MoPubView?) {
        Logger.debug(AdLoadController.TAG, "onBannerCollapsed: ")
    }
}
