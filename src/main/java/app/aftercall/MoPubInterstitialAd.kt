/*
 * Wraps a MoPub interstitial behind the BaseInterstitialLoader contract. loadAd checks for an
 * Activity, picks an ad unit id and calls MoPubInitializer; only inside its completion block is
 * the interstitial created, given this object as listener and loaded on a background coroutine.
 * The SDK then reports back through the listener methods, which pass load and error results to
 * callback, drive progressListener, log analytics through sendEvent and set the shared AdStatus
 * flag. show succeeds only after the SDK reports the ad ready, and destroy releases the
 * interstitial.
 */
package app.aftercall

import android.app.Activity
import android.content.Context
import com.calldorado.ad.data_models.AdProfileModel
import com.calldorado.ad.interstitial.BaseInterstitialLoader
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MoPubInterstitialAd(context: Context,
                          adProfile: AdProfileModel,
                          callback: AdCallback
) : BaseInterstitialLoader(), MoPubInterstitial.InterstitialAdListener {

    private var interstitial: MoPubInterstitial? = null
    /**
     * Set only in loadAd; the listener events report adProfile.getAdUnitId() instead, so in test
     * mode their id differs from the one actually loaded.
     */
    private var adUnitId: String

    init {
        this.context = context
        this.adProfile = adProfile
        this.callback = callback
        adUnitId = ""
    }
    override fun destroy() {
        interstitial?.destroy()
    }

    override fun loadAd(context: Context?) {
        // A null context also fails this check, so callers get onAdError before any SDK call is
        // made.
        if (context !is Activity) {
            Logger.debug(TAG, "requestAd: MoPub interstitials requires Activity context.")
            callback?.onAdError("Context should be of type Activity")
            return
        }

        // In test mode a fixed id replaces the profile's ad unit id.
        adUnitId = if (adProfile.isTestMode(context)) "24534e1901884e398f1253216226017e" else adProfile.getAdUnitId()

        // Until this block runs, interstitial stays null, so isLoading and show both return false.
        MoPubInitializer.initSdk(context, adUnitId) {
            interstitial = MoPubInterstitial(context, adUnitId)
            interstitial?.interstitialAdListener = this

            CoroutineScope(Dispatchers.Default).launch {
                interstitial?.run {
                    load()
                }
            }
        }
    }

    override fun isLoading(): Boolean {
        // True only while an interstitial exists and is not yet ready; a null interstitial gives
        // false, not true.
        return interstitial?.isReady == false
    }

    override fun show(): Boolean {
        if (interstitial?.isReady != true) {
            Logger.debug(TAG, "displayInterstitial: Interstitial not ready yet.")
            return false
        }

        interstitial?.run {
            return show()
        }

        return false
    }

    override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
        Logger.debug(TAG, "onAdClicked")
        sendEvent(context, "ad_interstitial_click", "mopub_open_bidding", adProfile.getAdUnitId()?: "", adProfile.getZone())
    }

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
        Logger.debug(TAG, "onInterstitialDismissed")
        progressListener?.onBegin()
        sendEvent(context, "ad_interstitial_closed", "mopub_open_bidding", adProfile.getAdUnitId()?: "", adProfile.getZone())
    }

    override fun onInterstitialFailed(interstitial: MoPubInterstitial?, code: MoPubErrorCode?) {
        Logger.error(TAG, "onAdFailed errorCode = " + code?.name)
        callback?.onAdError(code?.name)
        // The error code's ordinal is passed as progress, with 0 when the SDK gives no code.
        progressListener?.onProgress(code?.ordinal ?: 0)
        sendEvent(context, "ad_interstitial_failed", "mopub_open_bidding", adProfile.getAdUnitId()?: "", adProfile.getZone())
        // Shared singleton flag, cleared on failure and set again in onInterstitialLoaded.
        AdStatus.getInstance().setInterstitialLoaded(false)
    }

    override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
        Logger.debug(TAG, "onAdLoaded")
        callback?.onAdLoaded(null)
        sendEvent(context, "ad_interstitial_loaded", "mopub_open_bidding", adProfile.getAdUnitId()?: "", adProfile.getZone())
        progressListener?.onEnd()
        AdStatus.getInstance().setInterstitialLoaded(true)
    }

    override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
        Logger.debug(TAG, "onInterstitialShown")
        sendEvent(context, "ad_interstitial_displayed", "mopub_open_bidding", adProfile.getAdUnitId()?: "", adProfile.getZone())
    }

    companion object {
        private const val TAG = "MoPubInterstitialLoader"
    }
}
