/*
 * Loads a Google Mobile Ads native ad for an AdProfileModel and renders it into parentLayout. XSx
 * checks nD_3.x(), calls loadAd, and may then send an ad_requested AdResponse. loadAd builds an
 * AdLoader that passes native ads to onNativeAdReceived and uses a DfpAdListener for lifecycle
 * callbacks. renderNativeAd inflates the ad layout, fills and colours its views, registers them
 * with the native ad view, and swaps the result into parentLayout. gKg marks the provider as
 * destroyed, so ads that arrive later are released instead of shown.
 */
package app.aftercall

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.graphics.ColorUtils
import androidx.databinding.DataBindingUtil
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.PDq
import com.calldorado.ad.data_models.AdProfileModel
import com.calldorado.android.R
import com.calldorado.android.databinding.CdoNativeAdLayout2Binding
import com.calldorado.util.CustomizationUtil
import com.calldorado.util.ViewUtil
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class DfpNativeAdProvider(context: Context, model: AdProfileModel) : PDq(context, model) {

    private var nativeAd: NativeAd? = null
    /**
     * Set only by gKg and never reset, so once it is set every later ad is dropped.
     */
    private var destroyed = false
    /**
     * Returned by jaG; each rendered ad replaces its children, so it holds one ad view at a time.
     */
    var parentLayout: LinearLayout = LinearLayout(context)

    fun setNativeAd(nativeAd: NativeAd?) {
        this.nativeAd = nativeAd
    }

    fun isDestroyed(): Boolean {
        return destroyed
    }

    /**
     * Returns true whether or not an ad has been rendered.
     */
    override fun nD(): Boolean {
        return true
    }

    companion object {
        // Ads that arrive after the provider was destroyed are released right away.
        private fun onNativeAdReceived(provider: DfpNativeAdProvider, ad: NativeAd) {
            if (provider.isDestroyed()) {
                ad.destroy()
                return
            }
            provider.setNativeAd(ad)
            provider.renderNativeAd()
        }
    }

    private fun renderNativeAd() {
        Logger.log(
            "BiddingAdLoader",
            "displayNativeAd: parent = $parentLayout, " +
                "native = $nativeAd, " +
                "provider = ${nativeAd?.responseInfo?.mediationAdapterClassName}"
        )

        val inflater = parentLayout.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = DataBindingUtil.inflate<CdoNativeAdLayout2Binding>(inflater, R.layout.L, null, false)

        // Falls back to black when there is no application instance or no colour customization.
        val backgroundColor = CalldoradoApplication.getInstance(PDq_2)
            ?.getColorCustomization()?.getAccentColor(PDq_2) ?: Color.BLACK

        // White text is used only when the contrast of white against the background is above 1.5.
        // Otherwise the text is black.
        val textColor = if (ColorUtils.calculateContrast(Color.WHITE, backgroundColor) > 1.5) {
            // For example, a black background gives white a contrast of 21, so the text is white;
            // a white background gives 1, so the text is black.
            Color.WHITE
        } else {
            Color.BLACK
        }

        binding.w.text = nativeAd?.headline
        binding.y.headlineView = binding.w

        // An empty or missing advertiser hides its view and leaves it unregistered.
        if (nativeAd?.advertiser?.isNotEmpty() == true) {
            binding.v.text = nativeAd?.advertiser
            binding.y.advertiserView = binding.v
        } else {
            binding.v.visibility = View.GONE
        }

        binding.s.text = nativeAd?.body
        binding.y.bodyView = binding.s

        binding.t.text = nativeAd?.callToAction
        binding.t.setTextColor(textColor)
        // The pressed state uses the colour from passing 0.7f to
        // CustomizationUtil.adjustBrightness. The empty state set is added second so that it
        // matches every other state, because StateListDrawable uses the first entry that matches.
        binding.t.background = createPressedBackground(
            backgroundColor,
            CustomizationUtil.adjustBrightness(backgroundColor, 0.7f)
        )
        binding.y.callToActionView = binding.t

        binding.u.setMediaContent(nativeAd?.mediaContent)
        binding.y.mediaView = binding.u

        ViewUtil.setDrawableColor(binding.x.background, backgroundColor)
        binding.x.setTextColor(textColor)

        // Ads served through this adapter class have binding.z hidden.
        if (nativeAd?.responseInfo?.mediationAdapterClassName ==
            "com.google.ads.mediation.admob.AdMobAdapter"
        ) {
            Logger.log("BiddingAdLoader", "buildNativeLayout: DFP layout")
            binding.z.visibility = View.GONE
        }

        // Called after every asset view is registered on binding.y, so the ad is tied to the
        // complete set.
        binding.y.setNativeAd(nativeAd)

        parentLayout.removeAllViews()
        parentLayout.addView(binding.root)
    }

    private fun createPressedBackground(normalColor: Int, pressedColor: Int): StateListDrawable {
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(pressedColor))
            addState(intArrayOf(), ColorDrawable(normalColor))
        }
    }

    fun loadAd() {
        Logger.log("BiddingAdLoader", "load: started")

        // When nD_3.t(PDq_2) is true, a fixed unit id string is used instead of nD_3.v().
        val adUnitId = if (nD_3.t(PDq_2)) "bVR92aT" else nD_3.v()

        val adLoader = AdLoader.Builder(PDq_2, adUnitId)
            .forNativeAd { ad: NativeAd -> onNativeAdReceived(this, ad) }
            .withAdListener(DfpAdListener(PDq_2, this))
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                    .build()
            )
            .build()
        // An exception while starting the load is only logged, and no failure report is made from
        // here.
        try {
            Logger.log("BiddingAdLoader", "LOADE NOW")
            adLoader.loadAd(AdRequestHelper.buildAdRequest(PDq_2, nD_3))
        } catch (e: Exception) {
            Logger.log("BiddingAdLoader", "load: Error occurred while trying to load")
        }
    }

    override fun XSx(context: Context?) {
        if (!nD_3.x()) {
            XSx("Force no fill")
            return
        }

        loadAd()

        // The ad_requested event is sent as soon as loadAd returns, before the load completes, and
        // even when loadAd caught an exception.
        val appStartTime =
            CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()

        if (appStartTime) {
            AdResponse(
                "dfp_open_bidding",
                "ad_requested",
                null,
                null,
                nD_3.v(),
                nD_3.hashCode()
            ).let { adEvent ->
                XSx(adEvent)
            }
        }
    }

    override fun gKg() {
        // Set before destroying the current ad, so an ad delivered afterwards is released by
        // onNativeAdReceived; parentLayout keeps whatever view it already holds.
        destroyed = true
        nativeAd?.destroy()
    }

    override fun jaG(): ViewGroup = parentLayout
}
