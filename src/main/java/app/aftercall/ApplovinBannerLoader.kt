/*
 * Loads a 300x250 dp AppLovin MAX MREC banner for an ad profile and reports the outcome through
 * the base loader's callback. load starts SDK initialization from the main dispatcher, and the
 * view is created in loadAd only after initialization completes. The class listens to its own
 * view: it forwards load success, load failure and clicks, and it ignores display, hide, expand
 * and collapse events.
 */
package app.aftercall

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.calldorado.ad.BaseAdLoader
import com.calldorado.ad.data_models.AdProfileModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ApplovinBannerLoader(
    context: Context,
    model: AdProfileModel
) : BaseAdLoader(context, model), MaxAdViewAdListener {

    private var adView: MaxAdView? = null

    override fun load(context: Context) {
        CoroutineScope(Dispatchers.Main).launch {
            AppLovinInitializer.initSdk(
                context
            ) {
                loadAd(context)
            }
        }
    }

    private fun loadAd(context: Context) {
        // An empty ad unit ID fails before any view is created, so isAdReady stays false and no
        // listener events follow.
        if (model.getAdUnitId().isEmpty()) {
            callback.onAdError("No ad unit ID for ApplovinBannerLoader")
            return
        }

        adView = MaxAdView(
            model.getAdUnitId(), MaxAdFormat.MREC, context
        )

        adView?.setListener(this)

        // Sizes are converted from dp so the MREC keeps its 300x250 dp shape; on a screen with
        // density 2.0 that is 600x500 px.
        val width = AppLovinSdkUtils.dpToPx(context, 300)

        val heightPx = AppLovinSdkUtils.dpToPx(context, 250)
        adView?.layoutParams = FrameLayout.LayoutParams(width, heightPx)

        adView?.let {
            it.loadAd()
        } ?: callback.onAdError("Error occurred.")
    }

    override fun getView(): ViewGroup? {
        return adView
    }

    /**
     * Ready means only that the view exists; it turns true as soon as loadAd creates the view,
     * before onAdLoaded arrives.
     */
    override fun isAdReady(): Boolean = adView != null

    override fun onAdLoaded(maxAd: MaxAd?) {
        callback?.onAdLoaded()
    }

    override fun onAdDisplayed(maxAd: MaxAd?) {

    }

    override fun onAdHidden(maxAd: MaxAd?) {

    }

    override fun onAdClicked(maxAd: MaxAd?) {
        adListener.onClick()
    }

    override fun onAdLoadFailed(adUnitId: String?, maxError: MaxError?) {
        callback.onAdError(maxError?.message)
    }

    override fun onAdDisplayFailed(maxAd: MaxAd?, maxError: MaxError?) {

    }

    override fun onAdExpanded(maxAd: MaxAd?) {

    }

    override fun onAdCollapsed(maxAd: MaxAd?) {

    }
}
