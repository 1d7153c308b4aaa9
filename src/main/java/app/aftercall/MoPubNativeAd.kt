/*
 * Loads a MoPub native ad and hosts the rendered view in the LinearLayout that getView returns.
 * loadAd picks an ad unit id, and once MoPubInitializer reports readiness, requestAd checks the
 * profile's fill setting and API level, builds a MoPubNative with two renderers and issues the
 * request on the main thread. The network listener stores the loaded NativeAd, inflates it into
 * adContainer through addAdView, colors it from the accent color and reports to adHandler.
 * NativeEventListener then logs impressions and the first click, and destroy marks the provider so
 * isReady turns false.
 */
package app.aftercall

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.android.volley.VolleyLog
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdStateListener
import com.calldorado.ad.BaseAdProvider
import com.calldorado.ad.data_models.AdProfileModel
import com.calldorado.android.R
import com.calldorado.util.CustomizationUtil
import com.calldorado.util.ViewUtil
import com.facebook.ads.NativeAdViewAttributes
import com.mopub.nativeads.AdapterHelper
import com.mopub.nativeads.FacebookTemplateRenderer
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.RequestParameters
import com.mopub.nativeads.ViewBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MoPubNativeAd(context: Context,
                    adProfile: AdProfileModel?
) : BaseAdProvider(context, adProfile) {
    private var mopubNative: MoPubNative? = null
    private var nativeAd: NativeAd? = null
    /**
     * Set by destroy; isReady checks it alongside the NativeAd's own destroyed state.
     */
    private var destroyed = false
    private val adContainer = LinearLayout(context)
    /**
     * Guards onClick so click reporting happens once per provider instance.
     */
    private var clicked = false
    private var adUnitId = ""

    /**
     * StateListDrawable picks the first matching state, and the empty state set matches
     * everything, so the pressed entry must be added first or the pressed color would never show.
     */
    private fun createButtonBackground(colorButtonBackground: Int, pressedColorButton: Int) = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(pressedColorButton))
        addState(intArrayOf(), ColorDrawable(colorButtonBackground))
    }
    override fun loadAd(context: Context) {
        VolleyLog.DEBUG = CalldoradoApplication.getInstance(context).getConfigs().getNetworkConfig().isVolleyDebugEnabled()

        // A fixed id is used in test mode; a null profile or null id leaves an empty string.
        adUnitId = if (adProfile?.isTestMode(context) == true) "11a17b188668469fb0412708c3d16813" else adProfile?.getAdUnitId() ?: ""

        MoPubInitializer.initSdk(context, adUnitId) {
            CoroutineScope(Dispatchers.Default).launch {
                requestAd()
            }
        }
    }


    fun requestAd() {
        Logger.debug(AdStateListener.TAG, "requestAd: ")
        // A missing profile or disabled fill ends the load with "Force no fill" before any SDK
        // object is created.
        if (adProfile == null || !adProfile!!.isFillEnabled()) {
            adHandler.onError("Force no fill")
            return
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            adHandler.onError("Unsupported Android version.")
            return
        }
        mopubNative = MoPubNative(context, adUnitId, listener)

        // The view bound here as call to action is the one addAdView later restyles as a Button
        // through the same id.
        var streamAdRenderer: MoPubStaticNativeAdRenderer = MoPubStaticNativeAdRenderer(
                ViewBinder.Builder(R.layout.K)
                        .mainImageId(R.id.b2)
                        .titleId(R.id.d2)
                        .textId(R.id.Z1)
                        .privacyInformationIconImageId(R.id.Y1)
                        .callToActionId(R.id.a2)
                        .sponsoredTextId(R.id.c2)
                        .build()
        )

        val nativeViewAttrs = NativeAdViewAttributes(context)
        val facebookAdRenderer = FacebookTemplateRenderer(nativeViewAttrs)
        // Both renderers go on the same MoPubNative, so the SDK can render the returned ad with
        // either the template renderer or the static layout.
        mopubNative?.registerAdRenderer(facebookAdRenderer)

        mopubNative?.registerAdRenderer(streamAdRenderer)

        val moPubRequestParameters = RequestParameters.Builder().build()
        // requestAd is reached from a Default-dispatcher coroutine, so posting here runs the
        // request and the "ad_requested" event on the main thread.
        Handler(Looper.getMainLooper()).post {
            if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()) {
                sendEvent(AdResponse("mopub_open_bidding", "ad_requested", null, null, adProfile!!.getAdUnitId(), hashCode()))
            }

            if (mopubNative != null) {
                mopubNative!!.makeRequest(moPubRequestParameters)
            } else {
                adHandler.onError("")
            }
        }
    }

    /**
     * Built once with this provider's context and profile, and attached to each loaded NativeAd in
     * addAdView.
     */
    private val eventListener: NativeEventListener = NativeEventListener(context, adProfile)

    fun addAdView() {
        try {
            val adRenderer = AdapterHelper(context, 0, 3)
            val view = adRenderer.getAdView(null, adContainer, nativeAd, ViewBinder.Builder(0).build())
            nativeAd?.let { it.setMoPubNativeEventListener(eventListener) }
            // The ad fills the container's width at a fixed height of 250 dp.
            adContainer.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtil.dp(250)))
            // Customize
            val colorButton = CalldoradoApplication.getInstance(context)?.getColorCustomization()?.getAccentColor(context) ?: Color.BLACK
            // Example: on a black button, white contrast is 21, so the text is white; on yellow
            // (#FFFF00), contrast is about 1.07, below 1.5, so the text is black.
            val textColor = if (ColorUtils.calculateContrast(Color.WHITE, colorButton) > 1.5) Color.WHITE else Color.BLACK
            view.findViewById<Button>(R.id.a2).setTextColor(textColor)
            // The pressed state uses the accent color passed through adjustBrightness with a
            // factor of 0.7.
            view.findViewById<Button>(R.id.a2).background = createButtonBackground(colorButton, CustomizationUtil.adjustBrightness(colorButton, 0.7f))
            ViewUtil.setDrawableColor(view.findViewById<TextView>(R.id.f2).background, colorButton)
            view.findViewById<TextView>(R.id.f2).setTextColor(textColor)
        } catch (e: Exception) {
        }
    }

    override fun destroy() {
        Logger.debug(AdStateListener.TAG, "destroy: Destroying MoPub native view.")
        mopubNative?.destroy()
        nativeAd?.destroy()
        destroyed = true
    }

    override fun getView(): ViewGroup {
        return adContainer
    }

    override fun isReady(): Boolean {
        // A null nativeAd gives false, so this is true only after a load and before either the SDK
        // or destroy has torn the ad down.
        return nativeAd?.isDestroyed == false && !destroyed
    }

    private val listener: MoPubNative.MoPubNativeNetworkListener = object : MoPubNative.MoPubNativeNetworkListener {
        override fun onNativeLoad(nativeAd: NativeAd?) {
            Logger.debug(AdStateListener.TAG, "onNativeLoad: ")
            // Must be stored before addAdView, which reads nativeAd to build the view.
            this@MoPubNativeAd.nativeAd = nativeAd
            reportEvent(context, adProfile, "ad_loaded", "mopub_open_bidding", adProfile?.getAdUnitId(), adProfile?.getZone() ?: "")
            AdRequestHelper.sendAdEvent(context, "onAdLoaded")
            addAdView()
            // Called after addAdView, so adContainer already holds the ad view when the handler
            // learns of the load.
            adHandler.onLoaded()
            if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()) {
                sendEvent(AdResponse("mopub_open_bidding", "ad_success", null, null, adProfile!!.getAdUnitId(), this@MoPubNativeAd.hashCode()))
            }
        }

        override fun onNativeFail(errorCode: NativeErrorCode?) {
            Logger.debug(AdStateListener.TAG, "onNativeFail: " + errorCode?.name + " Object = " + this)
            reportEvent(context, adProfile, "ad_failed", "mopub_open_bidding", adProfile?.getAdUnitId() ?: "", adProfile?.getZone())
            // Produces "onAdFailedToLoad#<ordinal>#<name>", with each part as "null" when no error
            // code is given.
            AdRequestHelper.sendAdEvent(context, "onAdFailedToLoad" + "#" + errorCode?.ordinal + "#" + errorCode?.name)
            adHandler.onError(errorCode?.name)
            if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()) {
                sendEvent(AdResponse("mopub_open_bidding", "ad_failed", errorCode!!.intCode, errorCode.name, adProfile!!.getAdUnitId(), this@MoPubNativeAd.hashCode()))
            }
        }
    }

    /**
     * An inner class, so it can read and set the outer clicked flag and call the provider's
     * sendEvent.
     */
    private inner class NativeEventListener(private val context: Context, private val model: AdProfileModel?) : NativeAd.MoPubNativeEventListener {
        override fun onImpression(view: View?) {
            if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()) {
                sendEvent(AdResponse("mopub_open_bidding", "ad_impression", null, null, model!!.getAdUnitId(), this@MoPubNativeAd.hashCode()))
            }
            Logger.debug(AdStateListener.TAG, "onAdImpression  " + Thread.currentThread() + model?.getProfileName())
            AdRequestHelper.sendAdEvent(context, "onAdImpression")
            reportEvent(context, model, "ad_impression", "mopub_open_bidding", if (model == null) "" else model.getAdUnitId(), model?.getZone())
        }

        override fun onClick(view: View?) {
            if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()) {
                sendEvent(AdResponse("mopub_open_bidding", "ad_click", null, null, model!!.getAdUnitId(), this@MoPubNativeAd.hashCode()))
            }
            Logger.debug(AdStateListener.TAG, "onClick")
            // The "ad_click" event above is logged on every click, while reportClick, trackSource
            // and "onAdClicked" happen only on the first one.
            if (clicked) return
            clicked = true
            reportClick(context, model, "mopub_open_bidding", model?.getAdUnitId() ?: "", model?.getZone())
            trackSource(context, "mopub_open_bidding")
            AdRequestHelper.sendAdEvent(context, "onAdClicked")
        }
    }
}
